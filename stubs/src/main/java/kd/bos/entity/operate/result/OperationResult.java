// Stand-in for the host platform: the result of an operation.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
