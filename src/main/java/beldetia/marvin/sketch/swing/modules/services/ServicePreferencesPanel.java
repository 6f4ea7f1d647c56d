/*
 * Lets the user keep an ordered list of service descriptors, switching with a CardLayout between a
 * list card (list, vertical toolbar, status label) and a descriptor editor card. Descriptors enter
 * the list model through loadConfiguration, from the constructor's stream, a chosen file, a typed
 * URL or setServiceConfigurationURL, and leave through saveConfiguration. The shared
 * configurationUrl decides the status text and, through getConfigurationFile, whether editing is
 * allowed: a remote source yields no file, so the edit actions stay disabled. The editable flag
 * gates all actions, editIndex tells the accept action whether to append or replace, and
 * updateButtons must run after any change to the selection, model, source or flag.
 */
package beldetia.marvin.sketch.swing.modules.services;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorReader;
import beldetia.marvin.services.ServiceDescriptorWriter;
import beldetia.util.DotfileUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ServicePreferencesPanel extends JPanel {

  private static final long serialVersionUID = -7130351847011872809L;

  /**
   * Name of property that is fired when the editable state of the panel has been changed.
   */
  public static final String EDITABLE = "editable";

  /**
   * Card names under which the list panel and the editor panel are added to the CardLayout and
   * later shown.
   */
  private static final String LIST_PANEL = "listPanel";

  private static final String ADD_PANEL = "addPanel";

  private JToolBar toolBar = null;

  private JButton upButton = null;

  private JButton downButton = null;

  private JButton addButton = null;

  private JButton removeButton = null;

  private JButton openButton = null;

  private JButton saveButton = null;
  
  private JButton urlButton = null;

  private JLabel statusLabel = null;
  
  private JList serviceList = null;

  private JPanel listPanel = null;

  private ServiceDescriptorEditorPanel editorPanel = null;

  private JFileChooser fileChooser = null;

  private final ServiceDescriptorReader descriptorReader;

  private final ServiceDescriptorWriter descriptorWriter;

  /**
   * Model index that the accept action overwrites; -1 means the editor holds a new descriptor that
   * is appended.
   */
  private int editIndex = -1;

  /**
   * Source of the configuration: blank means the default dotfile, otherwise a plain path, a file:
   * URL or a remote URL, as sorted out by getConfigurationFile.
   */
  private String configurationUrl = null;

  private boolean editable = true;

  private final Action upAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/up.png"))) {

    @Override
    public void actionPerformed(ActionEvent e) {
      // Moves the block one step up by taking out the item just above it and putting it back after
      // the block's last item. Example: selection 2..3 (length 2) removes index 1, leaving the
      // block at 1..2, then inserts at 2+2-1 = 3, right after it.
      DefaultListModel model = (DefaultListModel) getServiceList().getModel();
      final int selectedIndex = getServiceList().getSelectedIndex();
      final int selectionLength = getServiceList().getSelectedIndices().length;

      // Index 0 has nothing above it, so the move is skipped there.
      if (selectedIndex > 0) {
        model.add(selectedIndex + selectionLength - 1, model.remove(selectedIndex - 1));
      }
      updateButtons();
    }
  };

  private final Action downAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/down.png"))) {

    @Override
    public void actionPerformed(ActionEvent e) {
      DefaultListModel model = (DefaultListModel) getServiceList().getModel();
      final int selectedIndex = getServiceList().getSelectedIndex();
      final int selectionLength = getServiceList().getSelectedIndices().length;
      // Moves only when the block's last index is below the model's last index. Example: size 5,
      // selection 1..2: 2 < 4, so index 3 is taken out and inserted at 1, and the selection is set
      // to 2..3 so it follows the block.
      if (selectedIndex + selectionLength - 1 < model.getSize() - 1) {

        model.add(selectedIndex, model.remove(selectedIndex + selectionLength));
        getServiceList().setSelectionInterval(selectedIndex + 1, selectedIndex + selectionLength);
      }
      updateButtons();
    }
  };

  private final Action acceptAction = new AbstractAction("Accept") {

    @Override
    public void actionPerformed(ActionEvent e) {
      // The editor may return null, and then nothing is stored, but the list card is shown again
      // either way.
      final ServiceDescriptor descriptor = getEditorPanel().getDescriptor();
      if (descriptor != null) {
        if (editIndex == -1) {
          ((DefaultListModel) getServiceList().getModel()).addElement(descriptor);
        } else {
          ((DefaultListModel) getServiceList().getModel()).setElementAt(descriptor, editIndex);
        }
      }
      ((CardLayout) getLayout()).show(ServicePreferencesPanel.this, LIST_PANEL);
    }
  };

  private final Action cancelAction = new AbstractAction("Cancel") {

    @Override
    public void actionPerformed(ActionEvent e) {
      ((CardLayout) getLayout()).show(ServicePreferencesPanel.this, LIST_PANEL);
    }
  };
  
  private final Action addAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/add.png"))) {

    @Override
    public void actionPerformed(ActionEvent e) {
      // Resetting editIndex makes the accept action append instead of overwriting the last edited
      // slot.
      editIndex = -1;
      showEditor(null);
    }
  };

  private final Action removeAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/remove.png"))) {

    @Override
    public void actionPerformed(ActionEvent e) {
      // Nothing selected means nothing to remove, so no dialog is shown.
      if (getServiceList().getSelectedIndex() == -1) {
        return;
      }
      // The selected objects are taken before any removal, because removing items shifts the
      // indices of the rest.
      Object[] selection = getServiceList().getSelectedValues();
      // YES_OPTION shares its value with OK_OPTION, so this test is true when the user answers
      // Yes.
      if (JOptionPane
          .showConfirmDialog(
              ServicePreferencesPanel.this,
              "Do you want to remove selected " + (selection.length > 1 ? "Services?" : "Service?"),
              "Remove Service Configuration", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
        // removeElement takes out the first item equal to each selected object.
        for (Object serviceDescriptor : selection) {
          ((DefaultListModel) getServiceList().getModel()).removeElement(serviceDescriptor);
        }
      }
    }
  };

  private final Action openAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/open.png"))) {

    @Override
    public void actionPerformed(ActionEvent e) {
      // The chooser getter returns null if building it threw, and then opening is not possible.
      if (getFileChooser() == null || descriptorReader == null) {
        return;
      }
      if (getFileChooser().showOpenDialog(ServicePreferencesPanel.this) == JFileChooser.APPROVE_OPTION) {
        try {
          loadConfiguration(descriptorReader, new FileInputStream(getFileChooser()
              .getSelectedFile()));
          
          // The path is stored only when the file could be opened, so a failed open keeps the
          // previous source.
          configurationUrl = getFileChooser().getSelectedFile().getAbsolutePath();
        } catch (FileNotFoundException ex) {
          JOptionPane.showMessageDialog(ServicePreferencesPanel.this, "Could not open\n" + getFileChooser().getSelectedFile(), "Could not open configuration", JOptionPane.ERROR_MESSAGE);
        } finally {
          // Runs whether or not opening worked, refreshing the status label and, through it, the
          // buttons.
          updateStatus();
        }
      }
    }
  };

  private final Action saveAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/save.png"))) {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (getFileChooser() == null || descriptorWriter == null) {
        return;
      }

      if (getFileChooser().showSaveDialog(ServicePreferencesPanel.this) == JFileChooser.APPROVE_OPTION) {
        try {
          // Picks the suffix to append from the chooser's filter and adds it when the typed name
          // lacks it.
          File saveFile = getFileChooser().getSelectedFile();
          // The extension comes from the FileNameExtensionFilter set in getFileChooser; under any
          // other filter, such as All Files, the name is kept as typed.
          final String extension = getFileChooser().getFileFilter() instanceof FileNameExtensionFilter ? "."
              + ((FileNameExtensionFilter) getFileChooser().getFileFilter()).getExtensions()[0] : "";

          // Example with the xml filter: "services" becomes "services.xml", while "Services.XML"
          // is kept because the test lowercases the path; with an empty suffix endsWith is always
          // true, so the name is unchanged.
          if (!saveFile.getAbsolutePath().toLowerCase().endsWith(extension)) {
            saveFile = new File(saveFile.getAbsolutePath() + extension);
          }
          
          saveConfiguration(descriptorWriter, new FileOutputStream(saveFile));
          // A plain absolute path has no protocol, so getConfigurationFile turns it back into a
          // File through its malformed-URL branch.
          configurationUrl = saveFile.getAbsolutePath();
        } catch (FileNotFoundException ex) {
          JOptionPane.showMessageDialog(ServicePreferencesPanel.this, "Could not write\n" + getFileChooser().getSelectedFile(), "Could not save configuration", JOptionPane.ERROR_MESSAGE);
        } finally {
          updateStatus();
        }
      }
    }
  };

  private final Action urlAction = new AbstractAction("",
      new ImageIcon(this.getClass().getResource("/beldetia/icons/marvin/services/url.png"))) {

    private static final long serialVersionUID = 3495713264146435101L;

    @Override
    public void actionPerformed(ActionEvent e) {
      // The dialog is prefilled only when the current source parses as a URL; a plain file path
      // gives no default.
      String defaultUrl;
      try {
        defaultUrl = new URL(configurationUrl).toString();
      } catch (MalformedURLException e1) {
        defaultUrl = null;
      }
      final String urlSpec = JOptionPane.showInputDialog(ServicePreferencesPanel.this,
          "Specifiy URL for Service Configuration", defaultUrl);
      // A null result means the dialog was cancelled, so nothing is loaded.
      if (urlSpec != null) {
        InputStream inputStream = null;
        try {
          URL url = new URL(urlSpec);
          
          // For file: URLs only the path part is stored, e.g. "file:/tmp/s.xml" becomes
          // "/tmp/s.xml", so later status and edit checks treat it as a local file. Other URLs are
          // stored as typed, getConfigurationFile then returns null, and the list can be viewed
          // but not edited.
          if ("file".equalsIgnoreCase(url.getProtocol())) {
            inputStream = new FileInputStream(new File(url.getFile()));
            configurationUrl = url.getFile();
          } else {
            inputStream = url.openStream();
            configurationUrl = urlSpec;
          }
          // The wait cursor is set only once a stream is open; the finally block restores the
          // default cursor on every path.
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          loadConfiguration(descriptorReader, inputStream);
          
        } catch (MalformedURLException e1) {
          JOptionPane.showMessageDialog(ServicePreferencesPanel.this, urlSpec + "\nis not a valid URL.", "Invalid URL specified", JOptionPane.ERROR_MESSAGE);
        } catch (IOException e2) {
          JOptionPane.showMessageDialog(ServicePreferencesPanel.this, "Failed to download configuration from\n" + urlSpec, "Could not access remote configuration", JOptionPane.ERROR_MESSAGE);
        } finally {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          updateStatus();
        }
      }
    }
  };

  /**
   * Creates an instance of the service preferences panel, initially loading the service
   * configuration from the specified inputstream.
   * 
   */
  public ServicePreferencesPanel(ServiceDescriptorReader reader, ServiceDescriptorWriter writer,
      InputStream stream) {
    // Both fields are assigned before initialize so the panel is complete when the optional
    // initial stream is loaded.
    this.descriptorReader = reader;
    this.descriptorWriter = writer;
    initialize();
    // Loading the stream fills the list but leaves configurationUrl as read from the user settings
    // in initialize.
    if (stream != null && reader != null) {
      loadConfiguration(reader, stream);
    }
  }
  
  private void initialize() {
    // The list card is shown first; the editor card is only reached through showEditor.
    this.setLayout(new CardLayout());
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.add(getListPanel(), LIST_PANEL);
    this.add(getEditorPanel(), ADD_PANEL);
    ((CardLayout) getLayout()).show(ServicePreferencesPanel.this, LIST_PANEL);
    
    // The stored setting is read before updateStatus, since the status text and button states both
    // depend on it.
    configurationUrl = new UserSettings().getServicesConfigURL();
    updateStatus();
    updateButtons();
  }

  private JPanel getListPanel() {
    if (listPanel == null) {
      // The list fills the center and scrolls only vertically, with the toolbar on the right and
      // the status line below.
      listPanel = new JPanel(new BorderLayout());
      listPanel.add(new JScrollPane(getServiceList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
      listPanel.add(getToolBar(), BorderLayout.EAST);
      listPanel.add(getStatusLabel(), BorderLayout.SOUTH);
    }
    return listPanel;
  }

  /**
   * Updates the label used to display current load/save status.
   * 
   */
  private void updateStatus() {
    // Checks run in order: read-only first, then blank source, then a local file, and otherwise
    // the source is shown as a remote URL.
    if (isEditable()) {
      if (configurationUrl == null || configurationUrl.trim().isEmpty()) {
        getStatusLabel().setText("Using default configuration file.");
      } else {
        File configFile = getConfigurationFile();
        if (configFile == null) {
          try {
            final URL url = new URL(configurationUrl);
            getStatusLabel().setText("Remote configuration file: " + url.toString());
          } catch (MalformedURLException e) {
            getStatusLabel().setText("Invalid Configuration file setting.");
          }
        } else {
          getStatusLabel().setText("Configuration file: " + configFile.getAbsolutePath());
        }
      }
    } else {
      getStatusLabel().setText("Configuration is read-only.");
    }
    // Button states are refreshed here, so callers changing the source or the editable flag need
    // only call this method.
    updateButtons();
  }

  /**
   * @return Returns an instance of the service descriptor editor panel.
   */
  public ServiceDescriptorEditorPanel getEditorPanel() {
    if (editorPanel == null) {
      // The editor gets this panel's accept and cancel actions, so its buttons switch the cards
      // back and store the result.
      editorPanel = new ServiceDescriptorEditorPanel(acceptAction, cancelAction);
    }
    return editorPanel;
  }

  /**
   * @return chooser used to save/load service definitions.
   */
  private JFileChooser getFileChooser() {
    if (fileChooser == null) {
      try {
        // The xml filter set here is the one the save action reads its suffix from. If
        // construction throws, the field stays null, and each later call tries again.
        fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter(
            "Marvin Services Configuration (*.xml)", "xml"));
      } catch (Exception e) {

      }
    }
    return fileChooser;
  }

  private JList getServiceList() {
    if (serviceList == null) {
      serviceList = new JList<>(new DefaultListModel());
      serviceList.setCellRenderer(new ServiceDescriptorListCellRenderer());
      // Up and down assume the selection is one contiguous block starting at getSelectedIndex,
      // which this mode guarantees.
      serviceList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      
      serviceList.addListSelectionListener(new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent e) {
          updateButtons();
        }
      });

      serviceList.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
          // A double left click or Enter opens the selected descriptor, and editIndex records the
          // slot that accept will overwrite.
          if (isEditable() && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            editIndex = serviceList.getSelectedIndex();
            showEditor((ServiceDescriptor) serviceList.getSelectedValue());
          }
        }
      });

      serviceList.addKeyListener(new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent e) {
          if (isEditable() && e.getKeyCode() == KeyEvent.VK_ENTER) {
            editIndex = serviceList.getSelectedIndex();
            showEditor((ServiceDescriptor) serviceList.getSelectedValue());
          }
        }
      });
    }
    return serviceList;
  }

  /**
   * Loads service descriptors stored in input source <var>inputStream</var> using a reader
   * implementation <var>reader</var>.
   * 
   */
  public void loadConfiguration(ServiceDescriptorReader reader, InputStream inputStream) {
    // Everything is read before the model is cleared, so the old entries are dropped only after
    // the reader has returned.
    final List<ServiceDescriptor> readServiceDescriptors = reader.readServiceDescriptors(inputStream);
    ((DefaultListModel) getServiceList().getModel()).clear();
    for (ServiceDescriptor descriptor : readServiceDescriptors) {
      ((DefaultListModel) getServiceList().getModel()).addElement(descriptor);
    }
  }

  /**
   * Saves service descriptors to output stream <var>outputStream</var> using a
   * writer implementation <var>writer</var>.
   * 
   */
  public void saveConfiguration(ServiceDescriptorWriter writer, OutputStream outputStream) {
    // Entries are copied in list order, and any that are not ServiceDescriptor are skipped.
    List<ServiceDescriptor> list = new ArrayList<>(getServiceList().getModel().getSize());
    for (int i = 0; i < getServiceList().getModel().getSize(); i++) {
      if (getServiceList().getModel().getElementAt(i) instanceof ServiceDescriptor) {
        list.add((ServiceDescriptor) getServiceList().getModel().getElementAt(i));
      }
    }
    writer.writeServiceDescriptors(list, outputStream);
  }

  private JLabel getStatusLabel() {
    if (statusLabel == null) {
      statusLabel = new JLabel();
      statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }
    return statusLabel;
  }

  /**
   * @return Returns the URL for current service configuration source.
   */
  public String getServiceConfigurationURL() {
    return configurationUrl;
  }

  /**
   *  Sets the service configuration URL to load service descriptors from.
   *  If opening a stream from the supplied URL fails, no descriptors are loaded and the list is cleared.
   */
  public void setServiceConfigurationURL(String url) {
    // The field is set first because getConfigurationFile reads it to choose between a local file
    // and a URL stream.
    this.configurationUrl = url;
    final File configFile = getConfigurationFile();
    InputStream stream = null;
    if (configFile != null) {
      try {
        stream = new FileInputStream(configFile);
      } catch (FileNotFoundException e) {
      }
    } else {
      try {
        stream = new URL(url).openStream();
      } catch (MalformedURLException e) {
      } catch (IOException e) {
      }
    }
    if (stream != null) {
      loadConfiguration(descriptorReader, stream);
    } else {
      // clear acts only while editable, so a failed load leaves a read-only panel's entries in
      // place.
      clear();
    }
    updateStatus();
  }
  
  /**
   * @return Returns the configuration file used for save and load actions.
   */
  public File getConfigurationFile() {
    File file = null;
    // Examples: a blank value gives the dotfile "servicesconfig.xml", "file:/tmp/a.xml" gives
    // /tmp/a.xml, an http URL gives null, and "/tmp/a.xml", which does not parse as a URL, is used
    // as a plain path.
    if (configurationUrl == null || configurationUrl.trim().isEmpty()) {
      return DotfileUtil.getDotFile("servicesconfig.xml");
    } else {
      try {
        final URL url = new URL(configurationUrl);
        if ("file".equalsIgnoreCase(url.getProtocol())) {
          file = new File(url.getFile());
        } else {
          // not a local file
        }
      } catch (MalformedURLException e) {
        file = new File(configurationUrl);
      }
    }
    return file;
  }

  private JToolBar getToolBar() {
    if (toolBar == null) {
      toolBar = new JToolBar(JToolBar.VERTICAL);
      toolBar.add(getUpButton());
      toolBar.add(getDownButton());
      toolBar.add(getAddButton());
      toolBar.add(getRemoveButton());
      toolBar.add(getUrlButton());
      toolBar.add(getOpenButton());
      toolBar.add(getSaveButton());
      toolBar.setFloatable(false);
      toolBar.setRollover(true);
      toolBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    }
    return toolBar;
  }

  private void updateButtons() {
    // Remove, up, down and add need both edit mode and a local configuration file; url, open and
    // save need only edit mode, so a remote list can still be replaced or saved locally.
    boolean configurationAvailable = (getConfigurationFile() != null);
    final int selectedIndex = getServiceList().getSelectedIndex();
    removeAction.setEnabled(isEditable() && configurationAvailable && selectedIndex != -1);
    upAction.setEnabled(isEditable() && configurationAvailable && selectedIndex > 0);
    // Example: size 5 and selection 3..4 gives 3+2-1 = 4, not below 4, so down is disabled.
    downAction.setEnabled(isEditable()
        && configurationAvailable
        && selectedIndex > -1
        && selectedIndex + getServiceList().getSelectedIndices().length - 1 < getServiceList()
            .getModel().getSize() - 1);
    addAction.setEnabled(isEditable() && configurationAvailable);

    urlAction.setEnabled(isEditable());
    openAction.setEnabled(isEditable());
    saveAction.setEnabled(isEditable());
  }

  private JButton getUpButton() {
    if (upButton == null) {
      upButton = new JButton(upAction);
      upButton.setToolTipText("Move selected Service upwards in list");
    }
    return upButton;
  }

  private JButton getDownButton() {
    if (downButton == null) {
      downButton = new JButton(downAction);
      downButton.setToolTipText("Move selected Service downwards in list");
    }
    return downButton;
  }

  private JButton getAddButton() {
    if (addButton == null) {
      addButton = new JButton(addAction);
      addButton.setToolTipText("Add new Service...");
    }
    return addButton;
  }

  private JButton getRemoveButton() {
    if (removeButton == null) {
      removeButton = new JButton(removeAction);
      removeButton.setToolTipText("Remove selected Service");
    }
    return removeButton;
  }

  private JButton getOpenButton() {
    if (openButton == null) {
      openButton = new JButton(openAction);
      openButton.setToolTipText("Open Service Configuration from file");
    }
    return openButton;
  }

  private JButton getSaveButton() {
    if (saveButton == null) {
      saveButton = new JButton(saveAction);
      saveButton.setToolTipText("Save Service Configuration to file");
    }
    return saveButton;
  }
  
  private JButton getUrlButton() {
    if (urlButton == null) {
      urlButton = new JButton(urlAction);
      urlButton.setToolTipText("Open Service Configuration from URL");
    }
    return urlButton;
  }

  private void showEditor(ServiceDescriptor descriptor) {
    if (getConfigurationFile() == null) {
      // no editing of read-only service descriptors
      return;
    }

    try {
      // If the editor rejects the descriptor with IllegalArgumentException, the card switch is
      // skipped and the list stays shown.
      getEditorPanel().setDescriptor(descriptor);
      ((CardLayout) getLayout()).show(ServicePreferencesPanel.this, ADD_PANEL);
    } catch (IllegalArgumentException e) {

    }
  }

  /**
   * Clears the service descriptor list.
   * 
   */
  public void clear() {
    if (isEditable()) {
      ((DefaultListModel) getServiceList().getModel()).clear();
    }
  }

  /**
   * Sets whether the list of service descriptors can be edited using this panel.
   * 
   */
  public void setEditable(boolean editable) {
    // The old value is taken before the change so the property change event carries both states;
    // updateStatus then refreshes label and buttons.
    boolean old = isEditable();
    this.editable = editable;
    updateStatus();
    firePropertyChange(EDITABLE, old, editable);
  }

  public boolean isEditable() {
    return editable;
  }

  /**
   * Reuses the default label, with its selection colours, and for descriptors sets two lines of
   * HTML: the name in bold, gray and italic when unavailable, and the simple name below in gray
   * italics, plus the description as tooltip and the descriptor's icon. Other values keep the
   * default rendering.
   */
  private static final class ServiceDescriptorListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);
      if (value instanceof ServiceDescriptor) {
        StringBuilder sb = new StringBuilder("<html><body>");
        if (((ServiceDescriptor) value).isAvailable()) {
          sb.append("<b>");
        } else {
          sb.append("<i><b><font color=\"gray\">");
        }
        sb.append(((ServiceDescriptor) value).getName());
        if (((ServiceDescriptor) value).isAvailable()) {
          sb.append("</b>");
        } else {
          sb.append("</b></i></font>");
        }
        sb.append("<br/><i><font color=\"gray\">");
        sb.append(((ServiceDescriptor) value).getSimpleName());
        sb.append("</font></i></body></html>");

        comp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        comp.setText(sb.toString());
        comp.setToolTipText(((ServiceDescriptor) value).getDescription());
        comp.setIcon(((ServiceDescriptor) value).getIcon());
      }
      return comp;
    }
  }
}
