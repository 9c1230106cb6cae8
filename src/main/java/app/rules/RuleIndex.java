package app.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * The tensors of a loaded rule file by name. labelMap renames the names that a rule file uses
 * for a tensor into the names the rules look them up under (empty: every name is kept).
 */
public final class RuleIndex {
    public static final HashMap labelMap = new HashMap();

    public final Map tensors;

    public RuleIndex(Map tensors) {
        this.tensors = tensors;
    }
}
