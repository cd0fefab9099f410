/*
 * Stand-in for the platform's logging facade: only what the proxies call, handed on to
 * java.util.logging by LogFactory.
 */
package kd.bos.logging;

public interface Log {

    void error(Throwable t);
}
