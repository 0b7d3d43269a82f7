/*
 * Runs the command-line host in-process with the project path as the first argument, captures what
 * it prints as UTF-8 and splits it into lines. at turns a needle into a line:column caret and
 * passes it to an action. copy, read and write prepare project files or read them back, turning IO
 * failures into unchecked exceptions so tests need no throws clauses.
 */
package ru.zenravex.cm.xmlmigration;

import com.intellij.idea.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the stand-in's command-line host, as the README's start command does, and gives the lines
 * it prints.
 */
final class Host {
    /**
     * A relative path, resolved against the working directory, so the sample is found only when
     * tests start from the folder that holds src.
     */
    static final Path SAMPLE = Paths.get("src/test/resources/cmj-sample");

    private Host() {
    }

    static List<String> run(Path project, String... args) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<String> all = new ArrayList<>(List.of(project.toString()));
        all.addAll(Arrays.asList(args));
        try {
            // The stream flushes on each println; any exception from the run, checked or not,
            // reaches the test as an IllegalStateException.
            Main.run(all.toArray(new String[0]), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String out = bytes.toString(StandardCharsets.UTF_8);
        // Empty output gives an empty list, where split would give one empty string; trailing
        // empty lines are dropped by split.
        return out.isEmpty() ? List.of() : Arrays.asList(out.split("\n"));
    }

    /** Runs an action at the caret: the place right after the first occurrence of the needle. */
    static List<String> at(Path project, String action, String file, String needle, String... more) {
        // The caret follows the action and the file; extra arguments, such as a fix's name, come
        // after it.
        List<String> args = new ArrayList<>(List.of(action, file, caret(project.resolve(file), needle)));
        args.addAll(Arrays.asList(more));
        return run(project, args.toArray(new String[0]));
    }

    static String caret(Path file, String needle) {
        String text = read(file);
        int offset = text.indexOf(needle);
        if (offset < 0) {
            throw new IllegalArgumentException(needle + " not in " + file);
        }
        String before = text.substring(0, offset + needle.length());
        // Both numbers are 1-based and point just past the needle: for "ab\ncd" and needle "c",
        // before is "ab\nc", split gives 2 parts and the column is 4 - 2 = 2, so "2:2". With no
        // newline, lastIndexOf gives -1 and the column is the length plus one.
        return before.split("\n", -1).length + ":" + (before.length() - before.lastIndexOf('\n'));
    }

    /** A copy of the sample project in a new folder of that name, for actions that write. */
    static Path copy(Path tempDir, String name) {
        return copy(SAMPLE, tempDir.resolve(name));
    }

    /** A copy of the folder's tree at the target. */
    static Path copy(Path folder, Path target) {
        // Files.walk gives each folder before its contents, so a folder exists before files are
        // copied into it; Files.copy throws if a target file already exists.
        try (Stream<Path> paths = Files.walk(folder)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(folder.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(source, to);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(Path file, String text) {
        try {
            // Missing parent folders are created first; writeString writes UTF-8 and replaces any
            // existing content.
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
