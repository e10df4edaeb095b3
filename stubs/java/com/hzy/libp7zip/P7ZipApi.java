package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libp7zip (native 7-Zip, not served by Maven Central): runs the extract command
 * ("7z x 'archive' '-odestination' ...") by handing the archive to Apache commons-compress. Returns
 * 0 on success, 2 (7-Zip's fatal error) when the archive can't be read or written out, and 7 (its
 * command line error) for any other command.
 */
public class P7ZipApi {

    public static int executeCommand(String command) {
        List<String> args = split(command);
        String archive = null;
        String destination = ".";
        for (String arg : args.subList(Math.min(2, args.size()), args.size())) {
            if (arg.startsWith("-o")) {
                destination = arg.substring(2);
            } else if (!arg.startsWith("-")) {
                archive = arg;
            }
        }
        if (args.size() < 2 || !args.get(1).equals("x") || archive == null) {
            return 7;
        }
        File base = new File(destination);
        try (SevenZFile file = SevenZFile.builder().setFile(archive).get()) {
            SevenZArchiveEntry entry;
            while ((entry = file.getNextEntry()) != null) {
                File out = new File(base, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /** Splits a command line on spaces, keeping text in single or double quotes together. */
    private static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) args.add(current.toString());
                current.setLength(0);
                inArg = false;
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(current.toString());
        return args;
    }
}
