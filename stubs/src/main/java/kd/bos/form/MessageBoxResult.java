// Stand-in for the host platform: a confirm box's answer.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
