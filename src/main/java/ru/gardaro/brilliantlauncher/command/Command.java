package ru.gardaro.brilliantlauncher.command;

/**
 * 7-Zip command lines for P7ZipApi.executeCommand.
 */
public class Command {

    /**
     * Extracts every entry of archive with its folders ("x") into destination, overwriting
     * existing files without asking ("-aoa"). Paths are quoted, so they may hold spaces.
     */
    public static String getExtractCmd(String archive, String destination) {
        return String.format("7z x '%s' '-o%s' -aoa", archive, destination);
    }
}
