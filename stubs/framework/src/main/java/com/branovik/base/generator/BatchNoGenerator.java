// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.generator;

/**
 * System batch numbers, taken from the sequence {@code batchNo}.
 */
public class BatchNoGenerator {

    private final SequenceGenerator sequenceGenerator;

    public BatchNoGenerator(SequenceGenerator sequenceGenerator) {
        this.sequenceGenerator = sequenceGenerator;
    }

    public String generate() {
        return sequenceGenerator.next("batchNo");
    }
}
