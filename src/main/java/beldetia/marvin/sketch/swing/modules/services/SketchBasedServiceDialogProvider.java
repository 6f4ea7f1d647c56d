/*
 * Builds a Swing dialog that feeds the molecule in a sketch panel to a service described by a
 * ServiceDescriptor and displays the reply. getDialog finds the plugin's enclosing frame or
 * dialog, wraps a ServicePanel in a JDialog and places it beside that window, or centres it when
 * there is none. The panel listens for sketch property changes and, with auto-call checked, runs
 * the update action and then the service call again. Disposing the dialog removes that listener.
 * Results appear through a card layout, either as a structure view with optional source text or as
 * HTML.
 */
package beldetia.marvin.sketch.swing.modules.services;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.MoleculeExporterArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDialogProvider;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ui.AbstractServiceDialogPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

/**
 * ServiceDialogProvider implementation for Sketch.
 */
public class SketchBasedServiceDialogProvider implements ServiceDialogProvider {
    
    /**
     * Climbs the parent chain and stops only at a Frame or Dialog, so any other Window is skipped
     * and its parent is checked instead. It returns null for a null component or when no ancestor
     * qualifies.
     */
    static Window findWindowAncestor(Component owner) throws HeadlessException {
        if (owner == null) {
            return null;
        }
        if (owner instanceof Frame || owner instanceof Dialog) {
            return (Window)owner;
        }
        return findWindowAncestor(owner.getParent());
    }

    /**
     * Returns a new Dialog instance that can be used to access 
     * web-services from a specific plugin environment.
     * The service provides the plugin specific implementation of
     * getting the input for the service and displays the result
     * of the web-service call.
     * @param plugin component that will be the parent of the dialog (or null if there is no such component)
     * @param descriptor descriptor of the service call
     * @return a Dialog instance that can be used to access 
     * the service with the specifications provided in descriptor
     */
    public Dialog getDialog(Component plugin, ServiceDescriptor descriptor) {
        // A null owner here sends the dialog down the pack-and-centre branch below instead of
        // docking it beside a window.
        Window owner = findWindowAncestor(plugin);
        // Only a SketchPanel plugin gives the panel a sketch. Any other component yields null,
        // which leaves the input an empty Molecule and makes canCallService false.
        final ServicePanel servicePanel = new ServicePanel(plugin instanceof SketchPanel ? (SketchPanel) plugin : null, descriptor);
        // Overriding dispose is what unhooks the panel from the sketch. Without it the sketch
        // would keep the listener and keep triggering service calls into a closed dialog.
        JDialog d = new JDialog(owner, descriptor.getName()) {
            /**
             * Unregisters the sketch listener.
             */
            @Override
            public void dispose() {
                servicePanel.detachFromSketch();
                super.dispose();
            }
        };
        // The dialog forwards each resize to the panel so its children are laid out again at the
        // new size.
        d.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    servicePanel.doLayout();
                }
            });

        d.getContentPane().setLayout(new BorderLayout());
        d.getContentPane().add(servicePanel, BorderLayout.CENTER);
        // Closing the window therefore runs the overridden dispose, so the sketch listener is
        // removed on a normal close too.
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        int x, y;
        if (owner != null) {
            // The dialog is two thirds of the owner's width and its full height, e.g. a 900x600
            // owner gives 600x600.
            d.setSize(new Dimension(2 * owner.getWidth() / 3, owner.getHeight()));
            d.setPreferredSize(new Dimension(2 * owner.getWidth() / 3, owner.getHeight()));
            // The first choice is directly to the right of the owner, with the tops aligned.
            x = owner.getX() + owner.getWidth();
            y = owner.getY();

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            // The dialog is pulled back onto the screen. Example: owner x=800, width 900, screen
            // 1920 gives x=1700; 1700+600 exceeds 1920, so x=1320, which overlaps the owner.
            if (x + d.getWidth() > screenSize.getWidth()) {
                x = (int) (screenSize.getWidth() - d.getWidth());
            }
            if (y + d.getHeight() > screenSize.getHeight()) {
                y = (int) (screenSize.getHeight() - d.getHeight());
            }

            // A dialog larger than the screen would get a negative coordinate from the step above,
            // so both axes are clamped to 0.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }

            d.setLocation(x, y);
        } else {
            // Without an owner, the size comes from preferred sizes and the dialog is centred on
            // the screen.
            d.pack();
            d.setLocationRelativeTo(null);
        }
        return d;
    }

    /**
     * Panel with dialog components.
     */
    private static final class ServicePanel extends AbstractServiceDialogPanel {

        private static final long serialVersionUID = -6011366195300928798L;

        /**
         * These card names must match between the add calls in getCardPanel and every show call in
         * updateResults.
         */
        private static final String STRUCT_CARD = "struct";
        private static final String HTML_CARD = "html";

        /**
         * This field and the view fields below start null and are built lazily by their getters,
         * so code should reach them through the getters.
         */
        private JPanel cardPanel = null;
        
        private MoleculeViewComponent inputView = null;
        private MoleculeViewComponent structureView = null;
        private JPanel structurePanel = null;
        private JTabbedPane resultTabs = null;
        private JTextPane sourceText = null;
        private JTextPane htmlPane = null;

        private final SketchPanel sketchPanel;

        /**
         * Only the two property names below trigger work, and only while auto-call is checked.
         * When the update leaves the call action disabled, the results are cleared instead of
         * keeping a stale answer.
         */
        private final PropertyChangeListener selectionListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("selectionChanged".equals(evt.getPropertyName())
                        || "mol".equals(evt.getPropertyName())) {
                    if (getAutoCallCheck().isSelected()) {
                        updateAction.actionPerformed(null);
                        if (callService.isEnabled()) {
                            callService.actionPerformed(null);
                        } else {
                            updateResults(null);
                        }
                    }
                }
            }
        };
        
        /**
         * The constructor registers with the sketch first and then evaluates the input. It hides
         * the argument label and table when the descriptor has no arguments. It calls the service
         * at once if possible, so the dialog opens with a result; otherwise the call action is
         * disabled.
         */
        private ServicePanel(SketchPanel sketchPanel, ServiceDescriptor descriptor) {
            super(descriptor);
            this.sketchPanel = sketchPanel;
            if (sketchPanel != null) {
                sketchPanel.addPropertyChangeListener(selectionListener);                
            }
            initUI();
            updateInput();
            updateManualArguments();
            getArgumentsLabel().setVisible(descriptor.getArgumentCount() > 0);
            getTablePanel().setVisible(descriptor.getArgumentCount() > 0);
            if (canCallService()) {
                callService.actionPerformed(null);
            } else {
                callService.setEnabled(false);
            }
        }

        public void detachFromSketch() {
            if (sketchPanel != null) {
                sketchPanel.removePropertyChangeListener(selectionListener);
            }
        }

        /**
         * The input view is created once at a 200x200 preferred size, refits its molecule on
         * resize, and is reused afterwards.
         */
        protected MoleculeViewComponent getInputMoleculeView() {
            if (inputView == null) {
                inputView = new MoleculeViewComponent();
                inputView.setFitOnResize(true);
                inputView.setPreferredSize(new Dimension(200, 200));
            }
            return inputView;
        }

        @Override
        protected boolean canCallService() {
            // Besides the base rule, a call needs a sketch whose molecule is not empty, so an
            // empty canvas never triggers a call.
            return super.canCallService() && sketchPanel != null && !sketchPanel.getMol().isEmpty();
        }

        /**
         * The structure view fills the centre. A small grey clickable label sits at the bottom,
         * pushed to the right edge by horizontal glue.
         */
        private JPanel getStructurePanel() {
            if (structurePanel == null) {
                structurePanel = new JPanel(new BorderLayout());
                structurePanel.setBackground(Color.WHITE);
                structurePanel.add(getStructureView(), BorderLayout.CENTER);
                JLabel copyLabel = new JLabel("Copy to Clipboard");
                copyLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 3));
                copyLabel.setOpaque(false);
                copyLabel.setForeground(Color.GRAY);
                // The label font is 85% of the default size, e.g. 12pt becomes 10.2pt.
                copyLabel.setFont(copyLabel.getFont().deriveFont(copyLabel.getFont().getSize() * .85f));
                copyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                copyLabel.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // A click puts a cloneMolecule of the molecule currently shown in the
                        // result view on the clipboard.
                        ClipboardHandler.putMoleculeToClipboard(
                                getStructureView().getMolecule().cloneMolecule(), null);
                    }
                });
                JPanel copyPanel = new JPanel();
                copyPanel.setOpaque(false);
                copyPanel.setLayout(new BoxLayout(copyPanel, BoxLayout.X_AXIS));
                copyPanel.add(Box.createHorizontalGlue());
                copyPanel.add(copyLabel);

                structurePanel.add(copyPanel, BorderLayout.SOUTH);
            }
            return structurePanel;
        }

        private MoleculeViewComponent getStructureView() {
            if (structureView == null) {
                structureView = new MoleculeViewComponent();
            }
            return structureView;
        }

        private JTextPane getSourceText() {
            if (sourceText == null) {
                sourceText = new JTextPane();
                sourceText.setEditable(false);
            }
            return sourceText;
        }

        private JTextPane getHtmlPane() {
            if (htmlPane == null) {
                htmlPane = new JTextPane();
                htmlPane.setContentType("text/html");
                htmlPane.setEditable(false);
            }
            return htmlPane;
        }

        /**
         * Tab order matters: index 0 is Structure and index 1 is Source, and updateResults
         * addresses both by these indices.
         */
        private JTabbedPane getResultTabs() {
            if (resultTabs == null) {
                resultTabs = new JTabbedPane();
                resultTabs.addTab("Structure", getStructurePanel());
                resultTabs.addTab("Source", getSourceText());
            }
            return resultTabs;
        }

        /**
         * The panel starts on the HTML card, which stays empty until the first result arrives.
         */
        protected JPanel getCardPanel() {
            if (cardPanel == null) {
                final CardLayout cardLayout = new CardLayout(); 
                cardPanel = new JPanel(cardLayout);
                cardPanel.add(getResultTabs(), STRUCT_CARD);
                cardPanel.add(getHtmlPane(), HTML_CARD);
                cardLayout.show(cardPanel, HTML_CARD);
                cardPanel.setAlignmentX(0.5f);
            }
            return cardPanel;
        }
        
        @Override
        protected void updateInput() {
            // Without a sketch the input view shows an empty Molecule, and the argument loop below
            // does nothing.
            Molecule mol = sketchPanel != null
                    ? sketchPanel.getMol().cloneMolecule() : new Molecule();
            // Checker marks are cleared only on the displayed molecule and only when it belongs to
            // a document.
            if (mol.getDocument() != null) {
                mol.getDocument().clearCheckerMarks();
            }
            getInputMoleculeView().setMolecule(mol);
            // Only DynamicArgument entries are recomputed from the current sketch; other entries
            // keep the values already in evaluated. An unsupported dynamic type is reported and
            // its slot is left unchanged. Without a sketch nothing is evaluated.
            for (int i = 0; sketchPanel != null && i < evaluated.length; i++) {
                if (!(arguments.get(i) instanceof DynamicArgument)) {
                    continue;
                }
                // Sketch-based arguments are evaluated against the whole sketch panel; the two
                // kinds below receive only its molecule.
                if (arguments.get(i) instanceof SketchBasedDocumentArgument
                        || arguments.get(i) instanceof SketchBasedMoleculeArgument
                        || arguments.get(i) instanceof SketchBasedSelectionArgument) {
                    evaluated[i] = ((DynamicArgument)arguments.get(i)).evaluate(sketchPanel);
                    continue;
                } else if (arguments.get(i) instanceof ChemicalTermsArgument) {
                    evaluated[i] = ((ChemicalTermsArgument)arguments.get(i)).evaluate(sketchPanel.getMol());
                    continue;
                } else if (arguments.get(i) instanceof MoleculeExporterArgument) {
                    evaluated[i] = ((MoleculeExporterArgument)arguments.get(i)).evaluate(sketchPanel.getMol());
                    continue;
                }
                // The error is reported and the loop goes on, so one unsupported argument does not
                // stop the rest from being evaluated.
                sketchPanel.getErrorDisplay().error("Can not evaluate argument " + arguments.get(i),
                    new IllegalArgumentException("Not supported argument type: " + arguments.get(i).getClass().getName()));
            }
        }

        @Override
        protected void callFailed(ServiceException e) {
            // After the base handling, the failure goes to the sketch's error display, or to
            // standard error when there is no sketch.
            super.callFailed(e);
            if (sketchPanel != null) {
                sketchPanel.getErrorDisplay().error("Service call failed.", e);
            } else {
                e.printStackTrace();
            }
        }

    	/**
    	 * Updates the results.
    	 * @param result the result of the service call, can be null
    	 */
        @Override
        public void updateResults(Object result) {
            // A null result empties the HTML pane and shows that card; the selection listener
            // relies on this to clear results when no call is possible.
            if (result == null) {
                getHtmlPane().setText("");
                ((CardLayout)getCardPanel().getLayout()).show(getCardPanel(), HTML_CARD);
                
            } else if (result instanceof Molecule) {
                // A Molecule result has no text form, so the Source tab is disabled and the
                // Structure tab is selected.
                getStructureView().setMolecule((Molecule) result);
                ((CardLayout)getCardPanel().getLayout()).show(getCardPanel(), STRUCT_CARD);
                getResultTabs().setSelectedIndex(0);
                getResultTabs().setEnabledAt(1, false);
                
            } else if (result instanceof MDocument) {
                // Only the document's primary molecule is shown; any other molecules in it are not
                // displayed.
                getStructureView().setMolecule(((MDocument)result).getPrimaryMolecule());
                ((CardLayout)getCardPanel().getLayout()).show(getCardPanel(), STRUCT_CARD);
                getResultTabs().setSelectedIndex(0);
                getResultTabs().setEnabledAt(1, false);
                
            } else {
                // Any other result is turned into a string and parsed as a molecule. On success
                // the parsed structure and the raw text are both shown and the Source tab is
                // enabled. The selected tab is left unchanged here.
                Molecule m = null;
                try {
                    m = MolImporter.importMol(String.valueOf(result));
                    // A molecule whose getDim() is 0 is cleaned with argument 2 before display.
                    if (m.getDim() == 0) {
                        m.clean(2, null);
                    }
                    getStructureView().setMolecule(m);
                    getSourceText().setText(String.valueOf(result));
                    ((CardLayout)getCardPanel().getLayout()).show(getCardPanel(), STRUCT_CARD);
                    getResultTabs().setEnabledAt(1, true);
                    
                } catch (MolFormatException ex) {
                    // A reply that does not parse as a molecule is shown as HTML built from the
                    // result object instead.
                    StringBuffer sb = new StringBuffer();
                    createHTMLRepresentationOf(sb, result, 0);
                    getHtmlPane().setText(sb.toString());
                    // Using the descriptor URL as the HTML base lets relative references resolve
                    // against the service address. A malformed URL just leaves the base unset, and
                    // the HTML is still shown.
                    if (getHtmlPane().getDocument() instanceof HTMLDocument) {
                        try {
                            URL base = new URL(descriptor.getURL());
                            ((HTMLDocument) getHtmlPane().getDocument()).setBase(base);
                        } catch (MalformedURLException e) {
                            // ignored
                        }
                    }
                    ((CardLayout)getCardPanel().getLayout()).show(getCardPanel(), HTML_CARD);
                }
            }
            // The relayout is queued on the event thread so it runs after the card switch. It
            // resizes the results scroll pane, invalidates it, and then revalidates and repaints
            // the panel.
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    repaint();
                    getResultsScrollPane().resize();
                    getResultsScrollPane().invalidate();
                    validate();
                    repaint();                
                }
            });
        }

        @Override
        protected Component getInputView() {
            // Supplies the lazily built input molecule view as the base panel's input component.
            return getInputMoleculeView();
        }

        @Override
        protected Component getResultsView() {
            // Supplies the card panel as the base panel's results component, so later card
            // switches in updateResults change what that area shows.
            return getCardPanel();
        }
    }
}
