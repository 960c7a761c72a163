/*
 * Stand-in for a loaded TorchScript model; no model can run here. forward(samples, state) returns
 * (features, state): the features are the total samples seen (carried in state[0]), the chunk's
 * peak and mean absolute amplitude, and its zero crossings.
 */
package org.pytorch;

public class Module {
    Module() {
    }

    public IValue forward(IValue... inputs) {
        long[] samples = inputs[0].toTensor().getDataAsLongArray();
        long[] state = inputs[1].toTensor().getDataAsLongArray();
        long peak = 0;
        long sum = 0;
        long crossings = 0;
        for (int i = 0; i < samples.length; i++) {
            long level = Math.abs(samples[i]);
            peak = Math.max(peak, level);
            sum += level;
            if (i > 0 && (samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        state[0] += samples.length;
        long[] features = {state[0], peak, samples.length == 0 ? 0 : sum / samples.length, crossings};
        return IValue.tupleFrom(IValue.from(Tensor.fromBlob(features, new long[]{4})),
                IValue.from(Tensor.fromBlob(state, new long[]{state.length})));
    }
}
