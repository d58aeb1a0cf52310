// Stand-in for the host platform: a toolbar, which may take uploaded files.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;

public class Toolbar extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
