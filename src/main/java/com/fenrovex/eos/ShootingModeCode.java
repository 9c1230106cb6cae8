/*
 * Holds a shooting mode as a category byte and a subcategory byte and turns them into small index
 * values.
 */
package com.fenrovex.eos;

public final class ShootingModeCode {
    public byte category = 0;
    public byte subCategory = 0;

    /**
     * Subcategories 0, 1 and 2 give 1 to 3 whatever the category. Otherwise category 3 maps
     * subcategories 16 to 20 onto 4 to 8, category 1 maps 16 to 19 onto 9 to 12, and anything else
     * gives 0. For example, category 3 with subcategory 18 gives 6, while category 1 with 20 gives
     * 0.
     */
    public final int getCombinedIndex() {
        if (this.subCategory == 0) {
            return 1;
        }
        if (this.subCategory == 1) {
            return 2;
        }
        if (this.subCategory == 2) {
            return 3;
        }
        if (this.category != 1) {
            if (this.category != 3) {
                return 0;
            }
            if (this.subCategory == 16) {
                return 4;
            }
            if (this.subCategory == 17) {
                return 5;
            }
            if (this.subCategory == 18) {
                return 6;
            }
            if (this.subCategory == 19) {
                return 7;
            }
            if (this.subCategory == 20) {
                return 8;
            }
            return 0;
        } else if (this.subCategory == 16) {
            return 9;
        } else {
            if (this.subCategory == 17) {
                return 10;
            }
            if (this.subCategory == 18) {
                return 11;
            }
            if (this.subCategory == 19) {
                return 12;
            }
            return 0;
        }
    }

    /**
     * Categories 1 to 3 keep their value; any other category gives 0.
     */
    public final int getCategoryIndex() {
        if (this.category == 1) {
            return 1;
        } else if (this.category == 2) {
            return 2;
        } else {
            if (this.category == 3) {
                return 3;
            }
            return 0;
        }
    }
}
