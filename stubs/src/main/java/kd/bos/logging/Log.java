// Stand-in for the platform logger (host platform API): warn and error go to stderr, info is dropped.
package kd.bos.logging;

import java.util.Arrays;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
    }

    public void warn(String format, Object... args) {
        print("WARN", format, args);
    }

    public void error(String format, Object... args) {
        print("ERROR", format, args);
    }

    public void error(String message, Throwable t) {
        print("ERROR", message, t);
    }

    public void error(Throwable t) {
        print("ERROR", String.valueOf(t));
    }

    /** Fills each "{}" with the next argument; a Throwable left over is printed after the text. */
    private void print(String level, String format, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
        int i = 0;
        int from = 0;
        String text = String.valueOf(format);
        for (int at; (at = text.indexOf("{}", from)) >= 0 && i < args.length; from = at + 2) {
            sb.append(text, from, at).append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : args[i]);
            i++;
        }
        sb.append(text.substring(from));
        if (i < args.length && args[args.length - 1] instanceof Throwable) {
            sb.append(" | ").append(args[args.length - 1]);
        }
        System.err.println(sb);
    }
}
