/*
 * Base Swing panel that shows a service's structure input, an argument table and the results, and
 * calls the service asynchronously. Subclasses supply the input and results views and implement
 * updateInput and updateResults. The evaluated array holds one value per descriptor argument:
 * updateManualArguments fills the non-dynamic slots from the table, and callService sends the
 * whole array to the service handler. Calculate is enabled only when no slot is null. The
 * constructor builds no components, so initUI must run before the panel shows anything.
 */
package beldetia.marvin.services.ui;

import beldetia.marvin.services.AsyncCallback;
import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceException;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class AbstractServiceDialogPanel extends JPanel {

	private static final long serialVersionUID = -3347049461138350297L;

	/**
	 * Matches "<" followed by one of the listed tag names and anything up to ">", so "<img src=x>"
	 * and "<td>" match but a lone closing tag such as "</b>" does not.
	 */
	private static final Pattern htmlTagPattern = Pattern.compile("<(a|b|i(mg)?|u|p|div|span|table|tr|th|td|body|html|br|li|ul|ol|hr)[^>]*>");
	
	private static final Icon expandIcon;
	private static final Icon collapseIcon;
	
	static {
		// If a resource is missing, the icon stays null and the section labels show text only.
		URL expandUrl = AbstractServiceDialogPanel.class.getResource("/beldetia/icons/marvin/services/expand.png");
		URL collapseUrl = AbstractServiceDialogPanel.class.getResource("/beldetia/icons/marvin/services/collapse.png");
		
		expandIcon = expandUrl == null ? null : new ImageIcon(expandUrl);
		collapseIcon = collapseUrl == null ? null : new ImageIcon(collapseUrl);
	}
	
	private JLabel structureLabel = null;
	private JLabel argumentsLabel = null;
	private JLabel resultsLabel = null;
	private ServiceArgumentEditor argumentEditor = null;
	private JPanel inputPanel = null;
	private JPanel contentPanel = null;
	private JPanel tablePanel = null;
	private JCheckBox autoCallCheck = null;
	private JButton calculateButton = null;
	private JButton updateButton = null;

	protected final ServiceDescriptor descriptor;
	protected final List arguments;
	/**
	 * Indexed like arguments, so slot i holds the value for argument i. The array object never
	 * changes, only its contents.
	 */
	protected final Object[] evaluated;
	
	protected FlexibleScrollPane resultsScrollPane = null;
	
	private static final int unitIncrement = 30;
	
	/**
	 * Synchronized and disabled first, so repeated clicks cannot start overlapping calls;
	 * callSucceed or callFailed enables it again.
	 */
	protected final Action callService = new AbstractAction("Calculate") {

		private static final long serialVersionUID = 7175477168238984294L;

		@Override
		public synchronized void actionPerformed(ActionEvent e) {
			setEnabled(false);

			try {
				descriptor.getServiceHandler().callService(descriptor, new AsyncCallback() {

					@Override
					public void onSuccess(Object result) {
						callSucceed(result);
					}

					@Override
					public void onFailure(ServiceException exception) {
						callFailed(exception);
					}
				}, evaluated);
			} catch (Throwable e1) {
				// A synchronous throw from the handler goes through callFailed, so the action is
				// not left disabled.
				callFailed(new ServiceException("Service call failed.", e1));
			}
		}
	};

	/**
	 * Order matters: the subclass refreshes its input first, then table values are copied in, and
	 * only then is Calculate enabled, if no slot is null.
	 */
	protected final Action updateAction = new AbstractAction("Update") {
		@Override
		public void actionPerformed(ActionEvent e) {
			updateInput();

			updateManualArguments();
			callService.setEnabled(canCallService());
		}
	};
	
	/**
	 * Created lazily and nested inside the content panel, which initUI wraps in its own vertical
	 * scroll pane; wheel scrolling here is off so that the outer pane scrolls.
	 */
	protected FlexibleScrollPane getResultsScrollPane() {
		if (resultsScrollPane == null) {
			resultsScrollPane = new FlexibleScrollPane(FlexibleScrollPane.VERTICAL,getResultsView());
			resultsScrollPane.setBorder(BorderFactory.createEmptyBorder());
			resultsScrollPane.setWheelScrollingEnabled(false);
		}
		return resultsScrollPane;
	}
	
	/**
	 * Sizes evaluated from the descriptor's argument list; with zero arguments the array is empty
	 * and canCallService returns true.
	 */
	protected AbstractServiceDialogPanel(ServiceDescriptor descriptor) {
		this.descriptor = descriptor;
		this.arguments = descriptor.getArguments();
		this.evaluated = new Object[arguments.size()];
	}

	/**
	 * Stacks the scrollable content vertically above the auto-calculate check box and the
	 * Calculate button.
	 */
	protected void initUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JScrollPane scrollPane = new JScrollPane(getContentPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(unitIncrement);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(scrollPane);

		add(getAutoCallCheck());
		add(getCalculateButton());
	}

	protected void callSucceed(Object result) {
		updateResults(result);
		callService.setEnabled(true);
	}

	protected void callFailed(ServiceException exception) {
		// Passing null tells the subclass to clear or reset its results; the exception itself is
		// not shown.
		updateResults(null);
		callService.setEnabled(true);
	}

	protected JPanel getContentPanel() {
		if (contentPanel == null) {
			final CellConstraints cc = new CellConstraints();

			// Three label/section pairs sit in rows 1/3, 5/7 and 9/11, with gap rows between them;
			// only the results row at 11 grows with extra height.
			contentPanel = new JPanel(new FormLayout("fill:min:grow", "min, 2dlu, fill:min, 4dlu, min, 2dlu, fill:min, 4dlu, min, 2dlu, fill:pref:grow"));

			contentPanel.add(getStructureLabel(), cc.xy(1, 1));
			contentPanel.add(getInputPanel(), cc.xy(1, 3));

			contentPanel.add(getArgumentsLabel(), cc.xy(1, 5));
			contentPanel.add(getTablePanel(), cc.xy(1, 7));

			contentPanel.add(getResultsLabel(), cc.xy(1, 9));
			contentPanel.add(getResultsScrollPane(), cc.xy(1, 11));
			contentPanel.setAlignmentX(0.5f);
		}

		return contentPanel;
	}

	protected JPanel getTablePanel() {
		if (tablePanel == null) {
			tablePanel = new JPanel(new BorderLayout());
			tablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY, 1), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			tablePanel.add(getArgumentEditor().getEditor(), BorderLayout.CENTER);
			tablePanel.setBackground(Color.WHITE);
			tablePanel.setAlignmentX(0.5f);
		}

		return tablePanel;
	}

	protected JButton getCalculateButton() {
		if (calculateButton == null) {
			calculateButton = new JButton(callService);
			calculateButton.setAlignmentX(0.5f);
		}

		return calculateButton;
	}

	protected JButton getUpdateButton() {
		if (updateButton == null) {
			updateButton = new JButton(updateAction);
		}
		return updateButton;
	}

	protected JLabel getStructureLabel() {
		if (structureLabel == null) {
			structureLabel = new JLabel("Structure", collapseIcon, SwingConstants.LEFT);
			structureLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Of the three section labels, only this toggle calls validate on the content
					// panel so the layout reflows.
					getInputPanel().setVisible(!getInputPanel().isVisible());
					structureLabel.setIcon(getInputPanel().isVisible() ? collapseIcon : expandIcon);
					getContentPanel().validate();
				}
			});
			structureLabel.setOpaque(false);
			structureLabel.setAlignmentX(0.0f);
		}

		return structureLabel;
	}

	protected JLabel getArgumentsLabel() {
		if (argumentsLabel == null) {
			argumentsLabel = new JLabel("Arguments", collapseIcon, SwingConstants.LEFT);
			argumentsLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					getTablePanel().setVisible(!getTablePanel().isVisible());
					argumentsLabel.setIcon(getTablePanel().isVisible() ? collapseIcon : expandIcon);
				}
			});
			argumentsLabel.setOpaque(false);
			argumentsLabel.setAlignmentX(0.0f);
		}

		return argumentsLabel;
	}

	protected JCheckBox getAutoCallCheck() {
		if (autoCallCheck == null) {
			// Checking the box disables the manual Update action and at once updates and, if all
			// slots are filled, calls the service. Unchecking only re-enables Update.
			autoCallCheck = new JCheckBox(new AbstractAction("Calculate automatically") {

				@Override
				public void actionPerformed(ActionEvent e) {
					updateAction.setEnabled(!autoCallCheck.isSelected());

					if (autoCallCheck.isSelected()) {
						updateAction.actionPerformed(null);
						if (callService.isEnabled()) {
							callService.actionPerformed(null);
						}
					}
				}
			});
			autoCallCheck.setAlignmentX(0.5f);
			autoCallCheck.setToolTipText("Calculate automatically on structure change");
			autoCallCheck.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		}
		return autoCallCheck;
	}

	protected JLabel getResultsLabel() {
		if (resultsLabel == null) {
			resultsLabel = new JLabel("Results", collapseIcon, SwingConstants.LEFT);
			resultsLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					getResultsScrollPane().setVisible(!getResultsScrollPane().isVisible());
					resultsLabel.setIcon(getResultsScrollPane().isVisible() ? collapseIcon : expandIcon);
				}
			});
			resultsLabel.setOpaque(false);
			resultsLabel.setAlignmentX(0.0f);

		}

		return resultsLabel;
	}

	protected JPanel getInputPanel() {
		if (inputPanel == null) {
			final CellConstraints cc = new CellConstraints();
			inputPanel = new JPanel(new FormLayout("fill:pref:grow, min, fill:pref:grow", "fill:pref:grow, 2dlu, min"));
			inputPanel.add(getInputView(), cc.xyw(1, 1, 3));
			inputPanel.add(getUpdateButton(), cc.xy(2, 3));
			inputPanel.setOpaque(true);
			inputPanel.setBackground(getInputView().getBackground());
			inputPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY, 1), BorderFactory
					.createEmptyBorder(5, 5, 5, 5)));
			inputPanel.setAlignmentX(0.5f);
		}

		return inputPanel;
	}

	protected ServiceArgumentEditor getArgumentEditor() {
		if (argumentEditor == null) {
			// The table-change listener is attached only when the editor component is a JTable, so
			// other editors never trigger updates or calls.
			argumentEditor = ArgumentEditorFactory.createFillArgumentTable(descriptor.getArguments());

			Component c = argumentEditor.getEditor();

			if (c instanceof JTable) {
				((JTable) c).getModel().addTableModelListener(new TableModelListener() {
					@Override
					public void tableChanged(TableModelEvent e) {
						// In auto mode any edit runs a full update and then a call. In manual mode
						// an edit only re-reads the table and refreshes whether Calculate is
						// enabled.
						if (getAutoCallCheck().isSelected()) {
							updateAction.actionPerformed(null);

							if (callService.isEnabled()) {
								callService.actionPerformed(null);
							}
						} else {
							updateManualArguments();
							callService.setEnabled(canCallService());
						}
					}
				});
				((JTable) c).setBorder(null);
			}
		}
		return argumentEditor;
	}

	protected void updateManualArguments() {
		Component c = getArgumentEditor().getEditor();

		if (c instanceof JTable) {
			for (int i = 0; i < evaluated.length; i++) {
				if (!(arguments.get(i) instanceof DynamicArgument)) {
					// Row i of the table must match argument i, and its last column holds a
					// ServiceArgument. An empty cell stores null, which keeps Calculate disabled.
					ServiceArgument a = (ServiceArgument) ((JTable) c).getValueAt(i, ((JTable) c).getColumnCount() - 1);
					evaluated[i] = a == null ? null : a.getValue();
				}
			}
		}
	}

	/**
	 * Returns false at the first null slot, and true for an empty array.
	 */
	protected boolean canCallService() {
		for (Object v : evaluated) {
			if (v == null) {
				return false;
			}
		}
		return true;
	}

	protected abstract Component getResultsView();

	protected abstract Component getInputView();

	// updates service input to a new dynamically evaluated values
	protected abstract void updateInput();

	protected abstract void updateResults(Object results);
	
	/**
	 * Appends indent tabs, then renders the value recursively. Arrays come first, then Maps, then
	 * any Iterable, and everything else is plain text. A Map entry becomes a row with the key, a
	 * "<td>" and then the value. Example: the list [1, 2] at indent 0 gives "<table
	 * border="1"><tr><tr>\t<pre>1</pre></tr><tr>\t<pre>2</pre></tr></table>".
	 */
	protected void createHTMLRepresentationOf(StringBuffer sb, Object obj, int indent) {
		for (int i = 0; i < indent; i++) {
			sb.append("\t");
		}

		if (obj != null && obj.getClass().isArray()) {
			try {
				// A primitive array fails this cast, and the empty catch leaves only the
				// indentation in the buffer.
				Object[] array = ((Object[]) obj);
                sb.append("<table border=\"1\">");
				sb.append("<tr>");
				// wrap the rest into table cells so there will be one column
				// table
				for (int i = 0; i < array.length; i++) {
					sb.append("<tr>");
					createHTMLRepresentationOf(sb, array[i], indent + 1);
					sb.append("</tr>");
				}
				sb.append("</table>");
			} catch (Exception e) {
			}
		} else if (obj instanceof java.util.Map) {
			Map map = (Map) obj;
            sb.append("<table border=\"1\">");

			sb.append("<tr>");
			// wrap the rest into table cells so there will be one column
			// table
			for (Object key: map.keySet()) {
				sb.append("<tr>");
				createHTMLRepresentationOf(sb, key, indent + 1);
				sb.append("<td>");
                createHTMLRepresentationOf(sb, map.get(key), indent + 1);
				sb.append("</tr>");
			}
			sb.append("</table>");
		} else if (obj instanceof java.lang.Iterable) {
            Iterable l = (Iterable) obj;
            sb.append("<table border=\"1\">");

			sb.append("<tr>");
			// wrap the rest into table cells so there will be one column
			// table
			for (Object elem: l) {
				sb.append("<tr>");
				createHTMLRepresentationOf(sb, elem, indent + 1);
				sb.append("</tr>");
			}
			sb.append("</table>");
		} else {
			// standard object
            String s = String.valueOf(obj);
            // Text that already contains a tag is appended unchanged. Other text is wrapped in pre
            // with '<' escaped, so "1<2" becomes "<pre>1&lt;2</pre>". A null object prints as
            // "null".
            if(containsHtmlTag(s)) {
                sb.append(s);
            } else {
                sb.append("<pre>");
                sb.append(s.replaceAll("<", "&lt;"));
                sb.append("</pre>");
            }
		}
	}

    /**
     * Uses find, so a tag anywhere in the text counts; for example, "x <b>y" is appended without
     * escaping.
     */
    private static boolean containsHtmlTag(String s) {
        return htmlTagPattern.matcher(s).find();
    }
}
