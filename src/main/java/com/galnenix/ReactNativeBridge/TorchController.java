/*
 * Runs a PyTorch Lite model over 16-bit PCM audio sent from JavaScript as base64, keeping a
 * recurrent state tensor between calls. initWithFileAtPath loads the model and resets the state to
 * zeros. Each reconizer call feeds the new samples together with the current state, stores the
 * returned state for the next call, and resolves the first four output values as a JSON string.
 * Calls must come after init and in audio order, because each one depends on the state left by the
 * previous one.
 */
package com.galnenix.ReactNativeBridge;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.pytorch.IValue;
import org.pytorch.LiteModuleLoader;
import org.pytorch.Tensor;

public class TorchController  extends ReactContextBaseJavaModule {
    private org.pytorch.Module module = null;
    /**
     * Carries model state from one reconizer call to the next. It is replaced by the model's
     * second output on every call.
     */
    private Tensor stateTensor = null;

    @Override
    public String getName() {
        return "TorchController";
    }

    private static int STATE_SIZE = 26887;
    private static ReactApplicationContext sReactContext = null;

    public TorchController(ReactApplicationContext reactContext){
        super(reactContext);
        sReactContext = reactContext;
    }


    /*
   * 初始化
   * */
    @ReactMethod
    public void initWithFileAtPath(String path, final Promise promise) {
        try {
            module = LiteModuleLoader.load(path);
            byte[] inputStateByte = new byte[STATE_SIZE];
            // A fresh byte array is all zeros, so every init starts the model from a zeroed
            // one-dimensional state of STATE_SIZE elements.
            stateTensor = Tensor.fromBlob(inputStateByte, new long[]{STATE_SIZE});
            promise.resolve(true);
        }catch (Exception exception){
            promise.reject("-1", exception.getMessage());
        }
    }

    /*
    * 语音分析
    * base64String 为pcm格式base64
    * */
    @ReactMethod
    public void reconizer(String base64String, final Promise promise) {
        try{
            byte[] data = Base64.getMimeDecoder().decode(base64String);
            // Two bytes make one sample, so an odd trailing byte is dropped; for example, 5 bytes
            // give 2 samples.
            int[] samples = new int[(data.length) / 2];
            for (int i = 0; i < samples.length; i++) {
                //注意音频文件，一个采样点16里面，前八位在后，低八位在前，所以高低位不能颠倒，一颠倒，电流声都出来了
                samples[i] = data[2 * i] & 0xff | data[2 * i + 1] << 8;
            }
            Tensor tensor = Tensor.fromBlob(samples, new long[]{samples.length});
            // The model must return a tuple whose element 0 is the result and element 1 is the
            // next state. Without a loaded module this line throws, and the outer catch rejects.
            IValue[] echo_result = module.forward(IValue.from(tensor), IValue.from(stateTensor)).toTuple();
            stateTensor = echo_result[1].toTensor();
            long[] result = echo_result[0].toTensor().getDataAsLongArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // Fewer than four result values throws ArrayIndexOutOfBoundsException. The inner
                // catch only handles JSONException, so that exception reaches the outer catch and
                // rejects with "reconizer fail".
                jsonObject.put("1",result[0]);
                jsonObject.put("2",result[1]);
                jsonObject.put("3",result[2]);
                jsonObject.put("4",result[3]);
            }catch (JSONException exception){
                exception.printStackTrace();
            }
            promise.resolve(jsonObject.toString());
        }catch (Exception exception){
            promise.reject("-1", "reconizer fail");
        }
    }

}
