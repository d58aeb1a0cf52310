// Stand-in for the host platform: hears files uploaded on a toolbar.
package kd.bos.form.control.events;

public interface UploadListener {
    void afterUpload(UploadEvent evt);
}
