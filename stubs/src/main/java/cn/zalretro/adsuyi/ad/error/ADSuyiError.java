// Stand-in for the ADSuyi ad SDK's ADSuyiError: the code and message of a failed load.
package cn.zalretro.adsuyi.ad.error;

public class ADSuyiError {
    private final int code;
    private final String error;

    public ADSuyiError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    @Override
    public String toString() {
        return code + ": " + error;
    }
}
