/*
 * Study levels from NO to MASTER; value() gives each its fixed number, 1 to 5, in declaration
 * order.
 */
package com.dalnolin.jiuxue.model;

public enum StudyStep {
    NO(1),
    KNOW(2),
    UNFAMILIAR(3),
    FAMILIAR(4),
    MASTER(5);

    private int level;

    StudyStep(int level) {
        this.level = level;
    }

    public final int value() {
        return this.level;
    }
}
