// Stand-in for mobile-ffmpeg's FFmpeg class, whose native Android libraries cannot run on the JVM
// host: execute runs Debian's ffmpeg program with the same arguments and returns its exit code
// (0 on success).
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg
{
    public static int execute(String[] arguments)
    {
        List<String> command = new ArrayList<>();
        // Needs ffmpeg on PATH, unlike the bundled library.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try
        {
            return new ProcessBuilder(command).inheritIO().start().waitFor();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }
    }
}
