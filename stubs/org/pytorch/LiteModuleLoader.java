/* Stand-in for PyTorch's lite loader: loads the model file at a path into a Module. */
package org.pytorch;

import java.io.File;

public class LiteModuleLoader {
    public static Module load(String modelPath) {
        File file = new File(modelPath);
        if (!file.isFile() || file.length() == 0) {
            throw new IllegalArgumentException("cannot load model " + modelPath);
        }
        return new Module();
    }
}
