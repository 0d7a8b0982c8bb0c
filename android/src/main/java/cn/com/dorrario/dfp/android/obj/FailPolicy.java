package cn.com.dorrario.dfp.android.obj;

/**
 * How often a failed request is retried, and how long the SDK then refuses calls.
 */
public class FailPolicy {
    private int failCount;
    private long waitSeconds;

    /**
     * @param failCount 失败后重试(次数)
     * @param timeoutMs 最长等待时间(ms), 以秒保存
     */
    public FailPolicy(int failCount, long timeoutMs) {
        this.failCount = failCount;
        this.waitSeconds = timeoutMs / 1000;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public long getWaitSeconds() {
        return waitSeconds;
    }

    public void setWaitSeconds(long waitSeconds) {
        this.waitSeconds = waitSeconds;
    }
}
