package solvinix.com.inter;

/**
 * Reports the outcome of a data download, either success or failure.
 */
public interface OnDataCenterListener {

    /**
     * 数据下载成功.
     */
    void onDataLoadSuccess();

    /**
     * 数据下载失败.
     *
     * @param e 失败原因.
     */
    void onDataLoadError(Exception e);

}
