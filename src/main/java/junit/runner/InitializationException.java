/*
 * Checked exception holding a list of causes, which ErrorRunner reports one by one; the list is
 * stored and returned as passed.
 */
package junit.runner;

import java.util.List;

/**
 * 初始化异常
 *
 * @deprecated
 */
@Deprecated
public class InitializationException extends Exception {
    /**
     * 异常列表
     */
    private List<Throwable> causes;

    public InitializationException(List<Throwable> causes) {
        this.causes = causes;
    }

    /**
     * 返回异常列表
     */
    public List<Throwable> getCauses() {
        return causes;
    }
}
