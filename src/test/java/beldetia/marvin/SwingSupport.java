/*
 * Helps Swing tests find components in a component tree and run code on the event dispatch thread,
 * blocking the test thread until that code finishes. waitFor builds on onEdt, so every check reads
 * component state on the event thread.
 */
package beldetia.marvin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Finds components in a window and runs code on the event thread, for the tests.
 */
public class SwingSupport {

    /**
     * Walks depth first with the root before its children, so find returns the first match in that
     * order.
     */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        for (T t : all(root, type)) {
            if (test.test(t)) {
                return t;
            }
        }
        throw new AssertionError("No such " + type.getSimpleName());
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        // A one-slot array carries the result out of the lambda, which cannot assign a local
        // variable.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped here, and invokeAndWait then reports them as an
                // InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void onEdt(Runnable task) throws Exception {
        // As with invokeAndWait, this must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(task);
    }

    /**
     * Waits up to ten seconds for the condition, checked on the event thread.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
