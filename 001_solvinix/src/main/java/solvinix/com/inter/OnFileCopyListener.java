package solvinix.com.inter;

/**
 * Reports the outcome of a directory copy.
 */
public interface OnFileCopyListener {

    /**
     * 复制完成
     * 
     * @param dstDirPath    目标文件夹路径
     * @param totalCount    总复制文件个数
     * @param totalSize     总复制数据大小
     */
    void onFinish(String dstDirPath, int totalCount, int totalSize);
    
    /**
     * 复制失败
     * 
     * @param dstDirPath    目标文件夹路径
     */
    void onError(String dstDirPath);
}
