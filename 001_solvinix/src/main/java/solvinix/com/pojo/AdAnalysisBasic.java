package solvinix.com.pojo;

/**
 * Base of the ad analysis records sent with the ad report.
 */
public class AdAnalysisBasic {
}
