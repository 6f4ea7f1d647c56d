/*
 * Calls public methods of this test class, of the JDK and of a class compiled at run time through
 * the local service handler, both directly and through an asynchronous callback. The tests cover
 * the choice among overloads by argument types, unwrapping of the method's own exception, missing
 * classes and methods, and loading a class from a folder given as a plain path or as a URL.
 */
package beldetia.marvin.services.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.services.AsyncCallback;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalServiceTest {

    public static String repeat(String text, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    public static String broken(String text) {
        throw new IllegalStateException("broken " + text);
    }

    /**
     * Being an instance method, it is called on a new instance the handler makes with the
     * no-argument constructor, so next(7) gives 8.
     */
    public Integer next(Integer n) {
        return n + 1;
    }

    private static ServiceDescriptor descriptor(String method) {
        ServiceDescriptor descriptor = new LocalServiceDescriptor();
        descriptor.setMethodName(method);
        return descriptor;
    }

    /**
     * The callback completes a future with the value or with the ServiceException, so an async
     * failure comes out of get as an ExecutionException around it; the wait is capped at ten
     * seconds.
     */
    private static Object callAsync(ServiceDescriptor descriptor, Object... arguments) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        descriptor.getServiceHandler().callService(descriptor, new AsyncCallback() {
            public void onSuccess(Object value) {
                result.complete(value);
            }

            public void onFailure(ServiceException err) {
                result.completeExceptionally(err);
            }
        }, arguments);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void callsTheMethodDirectlyAndAsynchronously() throws Exception {
        ServiceDescriptor repeat = descriptor(LocalServiceTest.class.getName() + ".repeat");
        // The boxed Integer 2 fits the int parameter of repeat, giving "abab".
        assertEquals("abab", repeat.getServiceHandler().callService(repeat, "ab", 2));
        assertEquals("xxx", callAsync(repeat, "x", 3));

        ExecutionException failure = assertThrows(ExecutionException.class,
                () -> callAsync(descriptor(LocalServiceTest.class.getName() + ".broken"), "now"));
        assertTrue(failure.getCause() instanceof ServiceException);
        assertTrue(failure.getCause().getMessage().contains(".broken"));
        // The handler passes on the cause of the InvocationTargetException, so the method's own
        // exception becomes the ServiceException's cause.
        assertEquals("broken now", failure.getCause().getCause().getMessage());
    }

    @Test
    void findsTheMethodByItsArgumentsAndReportsWhatFails() throws Exception {
        ServiceDescriptor next = descriptor(LocalServiceTest.class.getName() + ".next");
        assertEquals(8, next.getServiceHandler().callService(next, 7));

        ServiceDescriptor round = descriptor("java.lang.Math.round");
        // Math.round has a double and a float overload; a Double fits only the double one, giving
        // 3L, and a Float only the float one, giving the int 3.
        assertEquals(3L, round.getServiceHandler().callService(round, 2.6));
        assertEquals(3, round.getServiceHandler().callService(round, 2.6f));

        // A String does not fit the Integer parameter, so no method is found.
        ServiceException noMethod = assertThrows(ServiceException.class,
                () -> next.getServiceHandler().callService(next, "7"));
        assertTrue(noMethod.getMessage().contains(".next"));
        ServiceDescriptor missing = descriptor("no.such.Service.run");
        ServiceException noClass = assertThrows(ServiceException.class,
                () -> missing.getServiceHandler().callService(missing));
        assertTrue(noClass.getMessage().contains("no.such.Service.run"));
        assertTrue(noClass.getCause() instanceof ClassNotFoundException);
    }

    @Test
    void loadsTheClassFromTheLocation(@TempDir File dir) throws Exception {
        File source = new File(dir, "Outside.java");
        Files.write(source.toPath(), "public class Outside { public static String hello(String s) { return \"hello \" + s; } }"
                .getBytes(StandardCharsets.UTF_8));
        // Without -d the compiler writes Outside.class next to the source in the temporary folder;
        // 0 means it compiled, which needs a JDK rather than a bare runtime.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));

        ServiceDescriptor outside = descriptor("Outside.hello");
        // The class is not on the test class path, so without a location it cannot be loaded.
        assertThrows(ServiceException.class, () -> outside.getServiceHandler().callService(outside, "you"));
        // A plain path is not a valid URL, so the handler turns it into a file URL; the URI form
        // below is used as a URL directly.
        outside.setURL(dir.getPath());
        assertEquals("hello you", outside.getServiceHandler().callService(outside, "you"));
        outside.setURL(dir.toURI().toString());
        assertEquals("hello me", outside.getServiceHandler().callService(outside, "me"));
    }
}
