// Stand-in for the crash reporter's task that writes one message, stamped with the time since the
// reporter started, into the controller's crash log.
package q1;

public class k_2 implements Runnable {
    private final m_2 controller;
    private final long elapsed;
    private final String message;

    public k_2(m_2 controller, long elapsed, String message) {
        this.controller = controller;
        this.elapsed = elapsed;
        this.message = message;
    }

    @Override
    public void run() {
        controller.write(elapsed, message);
    }
}
