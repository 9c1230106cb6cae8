/*
 * Float tensor whose values array is sized by RuleStorage.valueCount(shape), with count holding
 * that length.
 */
package app.rules;

public final class RuleTensor {
    public int count;
    public int[] shape;
    public float[] values;

    public RuleTensor(int[] iArr) {
        this.shape = iArr;
        this.values = new float[RuleStorage.valueCount(iArr)];
        this.count = this.values.length;
    }
}
