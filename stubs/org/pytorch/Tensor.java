/* Stand-in for PyTorch's Tensor: values and shape, held as longs. */
package org.pytorch;

/**
 * Unlike PyTorch, shape and data length go unchecked, and every tensor reads as longs.
 */
public class Tensor {
    private final long[] data;
    private final long[] shape;

    private Tensor(long[] data, long[] shape) {
        this.data = data;
        this.shape = shape;
    }

    public static Tensor fromBlob(byte[] data, long[] shape) {
        long[] values = new long[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i];
        }
        return new Tensor(values, shape);
    }

    public static Tensor fromBlob(int[] data, long[] shape) {
        long[] values = new long[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i];
        }
        return new Tensor(values, shape);
    }

    public static Tensor fromBlob(long[] data, long[] shape) {
        return new Tensor(data.clone(), shape);
    }

    public long[] getDataAsLongArray() {
        return data.clone();
    }
}
