// Stand-in for the host platform: number formats of an export; the stand-in formats nothing.
package kd.bos.entity;

public class NumberFormatProvider {
}
