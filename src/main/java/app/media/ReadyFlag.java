/*
 * Holds one mutable boolean, which starts false until something sets it.
 */
package app.media;

/**
 * 可按引用共享的就绪标志。
 */
public class ReadyFlag {
    public boolean ready;
}
