package solvinix.com.inter;

/**
 * Receives text progress messages from the data centre.
 */
public interface IOnDataCenterProgress {

    /**
     * 提示进度.
     *
     * @param info 进度.
     */
    void onProgress(String info);
}
