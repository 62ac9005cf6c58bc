// Stand-in for the crash reporter's core: d is its start time in milliseconds, g its controller.
package q1;

public class p_2 {
    public final long d = System.currentTimeMillis();
    public final m_2 g = new m_2();
}
