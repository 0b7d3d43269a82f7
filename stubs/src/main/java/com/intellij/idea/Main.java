// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.idea;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.ExternalResourceManagerEx;
import com.intellij.javaee.StandardResourceProvider;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for IntelliJ IDEA itself (IntelliJ can't be had here): a command-line host that does
 * the IDE's part for this plugin and no more. It opens a project folder, creates what
 * META-INF/plugin.xml registers, runs one user action, and closes the project.
 */
public final class Main {
    private static final String USAGE = String.join("\n",
            "usage: Main PROJECT_DIR ACTION",
            "  complete FILE LINE:COL         lookup strings at the caret",
            "  goto FILE LINE:COL             targets of the references at the caret",
            "  inspect FILE                   problems found by the inspections",
            "  fix FILE LINE:COL [FIX NAME]   applies a fix of the problem at the caret",
            "  resources                      external resources after open and after close",
            "FILE is relative to PROJECT_DIR; LINE and COL count from 1; the caret stands before LINE:COL.");

    /** How many arguments each action needs at least. */
    private static final Map<String, Integer> ARGUMENTS = Map.of("complete", 4, "goto", 4, "inspect", 3, "fix", 4, "resources", 2);

    /** What completion inserts at the caret in its copy of the file, so that the caret stands in a token. */
    private static final String CARET_MARKER = "CaretMarker";

    private final Path dir;
    private final Project project;
    private final Element plugin;
    private final PrintStream out;

    private Main(Path dir, Element plugin, PrintStream out) {
        this.dir = dir;
        this.project = new Project(dir);
        this.plugin = plugin;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.exit(run(args, System.out));
    }

    /** Runs one action and gives the exit code: 0 done, 1 nothing to do at the caret, 2 wrong call. */
    public static int run(String[] args, PrintStream out) throws Exception {
        Integer needed = args.length < 2 ? null : ARGUMENTS.get(args[1]);
        if (needed == null || args.length < needed) {
            out.println(USAGE);
            return 2;
        }
        Application application = new Application();
        ApplicationManager.setApplication(application);
        Main host = new Main(Paths.get(args[0]).toAbsolutePath().normalize(), loadPluginXml(), out);
        for (Element service : host.extensions("applicationService")) {
            String implementation = service.getAttribute("serviceImplementation");
            String serviceInterface = service.getAttribute("serviceInterface");
            application.registerService(serviceInterface.isEmpty() ? implementation : serviceInterface, implementation);
        }
        for (Element provider : host.extensions("standardResourceProvider")) {
            host.<StandardResourceProvider>create(provider.getAttribute("implementation")).registerResources(ExternalResourceManagerEx.getInstanceEx());
        }
        List<ProjectManagerListener> listeners = new ArrayList<>();
        NodeList listenerTags = host.plugin.getElementsByTagName("listener");
        for (int i = 0; i < listenerTags.getLength(); i++) {
            Element listener = (Element) listenerTags.item(i);
            if (ProjectManagerListener.class.getName().equals(listener.getAttribute("topic"))) {
                listeners.add(host.create(listener.getAttribute("class")));
            }
        }

        listeners.forEach(listener -> listener.projectOpened(host.project));
        int code;
        try {
            code = host.runAction(args);
        } finally {
            listeners.forEach(listener -> listener.projectClosing(host.project));
        }
        if (args[1].equals("resources")) {
            out.println("after close:");
            host.printResources();
        }
        return code;
    }

    private int runAction(String[] args) {
        switch (args[1]) {
            case "complete":
                return complete(file(args[2]), args[3]);
            case "goto":
                return gotoTargets(file(args[2]), args[3]);
            case "inspect":
                for (ProblemDescriptor problem : inspect(file(args[2]))) {
                    List<String> fixes = new ArrayList<>();
                    for (LocalQuickFix fix : problem.getFixes()) {
                        fixes.add(fix.getName());
                    }
                    int[] position = lineAndColumn(problem.getPsiElement());
                    out.println(position[0] + ":" + position[1] + ": " + problem.getDescriptionTemplate() + " " + fixes);
                }
                return 0;
            case "fix":
                return fix(file(args[2]), args[3], String.join(" ", Arrays.asList(args).subList(4, args.length)));
            default:
                out.println("after open:");
                printResources();
                return 0;
        }
    }

    private int complete(PsiFileImpl file, String caret) {
        int offset = offset(file, caret);
        String text = file.getText();
        // IntelliJ inserts its own dummy identifier (CompletionUtil.DUMMY_IDENTIFIER,
        // "IntellijIdeaRulezzz ") rather than this marker, so code that checks for the marker text
        // behaves differently under IntelliJ.
        XmlFileImpl copy = new XmlFileImpl(project, file.getVirtualFile(), text.substring(0, offset) + CARET_MARKER + text.substring(offset));
        PsiElementBase position = copy.findElementAt(offset);
        // The prefix is the text from the token start to the caret, and this stub's result set
        // keeps only lookup strings that start with it exactly; IntelliJ's default prefix matcher
        // also accepts camel-hump matches.
        CompletionResultSet result = new CompletionResultSet(text.substring(position.getTextOffset(), offset));
        CompletionParameters parameters = new CompletionParameters(position, file);
        for (Element contributor : extensions("completion.contributor")) {
            this.<CompletionContributor>create(contributor.getAttribute("implementationClass")).fillCompletionVariants(parameters, result);
        }
        for (PsiReference reference : references(position)) {
            for (Object variant : reference.getVariants()) {
                result.addElement(variant instanceof LookupElementBuilder ? (LookupElementBuilder) variant : LookupElementBuilder.create(variant.toString()));
            }
        }
        result.getLookupStrings().forEach(out::println);
        return 0;
    }

    private int gotoTargets(PsiFileImpl file, String caret) {
        for (PsiReference reference : references(file.findElementAt(offset(file, caret)))) {
            if (reference instanceof PsiPolyVariantReference) {
                for (ResolveResult result : ((PsiPolyVariantReference) reference).multiResolve(false)) {
                    printTarget(result.getElement());
                }
            } else {
                printTarget(reference.resolve());
            }
        }
        return 0;
    }

    private void printTarget(PsiElement target) {
        if (target != null) {
            Path file = Paths.get(target.getContainingFile().getVirtualFile().getPath());
            out.println(dir.relativize(file) + ":" + lineAndColumn(target)[0] + ": " + target.getText());
        }
    }

    /** The references of the attribute value or tag that holds the element. */
    private List<PsiReference> references(PsiElement element) {
        // Contributors are created and asked to register their providers again on every call,
        // whereas IntelliJ creates each reference contributor once and registers its providers
        // once.
        PsiReferenceRegistrar registrar = new PsiReferenceRegistrar();
        for (Element contributor : extensions("psi.referenceContributor")) {
            this.<PsiReferenceContributor>create(contributor.getAttribute("implementation")).registerReferenceProviders(registrar);
        }
        // Only the innermost attribute value or tag around the caret supplies references; outer
        // elements are never asked.
        for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            if (e instanceof XmlAttributeValue || e instanceof XmlTag) {
                return registrar.getReferences(e);
            }
        }
        return new ArrayList<>();
    }

    /** Each registered inspection's visitor visits every element of the file. */
    private List<ProblemDescriptor> inspect(PsiFileImpl file) {
        List<ProblemDescriptor> problems = new ArrayList<>();
        for (Element inspection : extensions("localInspection")) {
            ProblemsHolder holder = new ProblemsHolder();
            visitAll(file, this.<LocalInspectionTool>create(inspection.getAttribute("implementationClass")).buildVisitor(holder, false));
            problems.addAll(holder.getResults());
        }
        return problems;
    }

    private static void visitAll(PsiElement element, PsiElementVisitor visitor) {
        element.accept(visitor);
        for (PsiElement child : element.getChildren()) {
            visitAll(child, visitor);
        }
    }

    /** Applies the named fix, else the first, of the innermost problem at the caret, and saves the file. */
    private int fix(PsiFileImpl file, String caret, String fixName) {
        int offset = offset(file, caret);
        ProblemDescriptor problem = null;
        for (ProblemDescriptor candidate : inspect(file)) {
            PsiElement element = candidate.getPsiElement();
            if (element.getTextOffset() <= offset && offset < element.getTextOffset() + element.getTextLength()
                    && (problem == null || element.getTextLength() < problem.getPsiElement().getTextLength())) {
                problem = candidate;
            }
        }
        LocalQuickFix fix = null;
        for (LocalQuickFix candidate : problem == null ? new LocalQuickFix[0] : problem.getFixes()) {
            if (fix == null && (fixName.isEmpty() || fixName.equals(candidate.getName()))) {
                fix = candidate;
            }
        }
        if (fix == null) {
            out.println(problem == null ? "no problem at " + caret : "no fix " + fixName);
            return 1;
        }
        LocalQuickFix chosen = fix;
        ProblemDescriptor descriptor = problem;
        ApplicationManager.getApplication().runWriteAction(() -> chosen.applyFix(project, descriptor));
        file.save();
        out.println(fix.getName());
        return 0;
    }

    private void printResources() {
        ExternalResourceManagerEx manager = ExternalResourceManagerEx.getInstanceEx();
        for (String url : manager.getAvailableUrls()) {
            out.println(url + " -> " + manager.getResourceLocation(url, null));
        }
    }

    private PsiFileImpl file(String path) {
        PsiFile file = PsiManager.getInstance(project).findFile(new VirtualFile(dir.resolve(path)));
        if (file == null) {
            throw new IllegalArgumentException("not a file: " + path);
        }
        return (PsiFileImpl) file;
    }

    /** The offset of LINE:COL in the file's text. */
    private static int offset(PsiFileImpl file, String caret) {
        String[] parts = caret.split(":");
        String text = file.getText();
        int offset = 0;
        for (int line = 1; line < Integer.parseInt(parts[0]); line++) {
            offset = text.indexOf('\n', offset) + 1;
            if (offset == 0) {
                throw new IllegalArgumentException("no line " + parts[0]);
            }
        }
        return Math.min(offset + Integer.parseInt(parts[1]) - 1, text.length());
    }

    /** The line and column, from 1, of the element's start. */
    private static int[] lineAndColumn(PsiElement element) {
        String before = element.getContainingFile().getText().substring(0, element.getTextOffset());
        return new int[]{before.split("\n", -1).length, before.length() - before.lastIndexOf('\n')};
    }

    /**
     * Tags match by name under any extensions parent, and the parent's defaultExtensionNs is
     * ignored, whereas IntelliJ qualifies each extension name with that namespace.
     */
    private List<Element> extensions(String name) {
        List<Element> result = new ArrayList<>();
        NodeList tags = plugin.getElementsByTagName(name);
        for (int i = 0; i < tags.getLength(); i++) {
            if ("extensions".equals(tags.item(i).getParentNode().getNodeName())) {
                result.add((Element) tags.item(i));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    private static Element loadPluginXml() throws Exception {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("no META-INF/plugin.xml on the classpath");
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }
}
