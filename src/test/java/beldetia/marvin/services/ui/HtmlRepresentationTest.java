/*
 * Checks the HTML that AbstractServiceDialogPanel.createHTMLRepresentationOf writes for result
 * objects, using a small subclass whose views and update hooks do nothing. Text without tags is
 * escaped inside pre, text with tags is passed through unchanged, and arrays, lists and maps
 * become nested bordered tables.
 */
package beldetia.marvin.services.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.marvin.services.local.LocalServiceDescriptor;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class HtmlRepresentationTest {

    private static class Panel extends AbstractServiceDialogPanel {

        Panel() {
            super(new LocalServiceDescriptor());
        }

        /**
         * Starts at nesting depth 0. Each nested table in the expected strings adds one tab before
         * its cells.
         */
        String html(Object obj) {
            StringBuffer sb = new StringBuffer();
            createHTMLRepresentationOf(sb, obj, 0);
            return sb.toString();
        }

        protected Component getResultsView() {
            return null;
        }

        protected Component getInputView() {
            return null;
        }

        protected void updateInput() {
        }

        protected void updateResults(Object results) {
        }
    }

    @Test
    void showsArraysMapsAndListsAsTablesAndTextAsIs() {
        Panel panel = new Panel();
        assertEquals("<pre>1&lt;2</pre>", panel.html("1<2"));
        assertEquals("a <b>bold</b> word", panel.html("a <b>bold</b> word"));
        assertEquals("<pre>null</pre>", panel.html(null));
        // The array holds "a" and a one-element list, so the list becomes an inner table, one tab
        // deeper than the outer cells.
        assertEquals("<table border=\"1\"><tr><tr>\t<pre>a</pre></tr><tr>\t<table border=\"1\"><tr><tr>\t\t<pre>1</pre></tr></table></tr></table>",
                panel.html(new Object[] {"a", Arrays.asList(1)}));
        assertEquals("<table border=\"1\"><tr><tr>\t<pre>k</pre><td>\t<pre>v</pre></tr></table>",
                panel.html(Collections.singletonMap("k", "v")));
        // A primitive int array is not an Object[], and the test expects nothing to be written for
        // it.
        assertEquals("", panel.html(new int[] {1}));
    }
}
