/*
 * Stand-in for the host toolkit's code-assisting Chemical Terms editor, which no registry serves:
 * a plain text pane.
 */
package beldetia.marvin.util.codeassist;

import javax.swing.JTextPane;

public class CodeAssistFactory {

    public static JTextPane createChemicalTermsTextPane(CodeAssistConfiguration configuration) {
        return new JTextPane();
    }

    /**
     * Settings of the editor; the plain text pane uses none of them.
     */
    public static class CodeAssistConfiguration {

        public void setAddServices(boolean addServices) {
        }

        public void setHelpText(String helpText) {
        }
    }
}
