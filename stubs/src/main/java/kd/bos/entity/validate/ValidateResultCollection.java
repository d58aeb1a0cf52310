// Stand-in for the host platform: an operation's failed checks; the stand-in's operations have none.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> errors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return errors;
    }
}
