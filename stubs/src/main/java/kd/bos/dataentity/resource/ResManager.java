// Stand-in for the host platform: resource texts. With one language the text is its own resource;
// arguments fill {0}, {1}...
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
