// Stand-in for the host platform: one failed check of an operation.
package kd.bos.entity.validate;

public class ValidateResult {
}
