/*
 * Swing form for creating a new service descriptor or editing an existing one. Name and
 * description fields and a type selector sit above a card stack that holds one editor component
 * per supported descriptor class, with optional action buttons below. Editors come from the
 * default editor provider at construction. Changing the type, or calling setDescriptor, runs
 * refresh, which shows the matching card, makes its editor current and hands it the stored
 * descriptor. The current editor's PreferredName and PreferredDescription events fill the text
 * fields until the user types there, and getDescriptor reads the editor's descriptor back and puts
 * the field values onto it.
 */
package beldetia.marvin.sketch.swing.modules.services;

import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorEditor;
import beldetia.marvin.services.ServiceDescriptorEditorProvider;
import beldetia.marvin.services.ServiceDescriptorTools;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ServiceDescriptorEditorPanel extends JPanel {
   private static final long      serialVersionUID      = 4354286078444737316L;
   /**
    * Descriptor classes offered by the provider; they fill the type combo and limit what
    * setDescriptor accepts.
    */
   private final Set              supportedDescriptors;
   /**
    * Maps each descriptor class to its editor; a class whose instantiation or editor lookup threw
    * is absent here but still listed in supportedDescriptors.
    */
   private final Map              editors               = new HashMap();
   /**
    * Maps a class to the display text taken from a throwaway instance's getSimpleName, read by the
    * combo renderer.
    */
   private final Map              descriptionNames      = new HashMap();
   /**
    * Descriptor given to setDescriptor; null means a new one is being created.
    */
   private ServiceDescriptor      descriptor            = null;
   private JTextField             nameField             = null;
   private JTextField             descriptionField      = null;
   private JComboBox              typeComboBox          = null;
   private JPanel                 editorCards           = null;
   private final Action           primaryAction         ;
   private final Action           secondaryAction       ;
   /**
    * Last EditorValid value from any editor; reset to false on every type change so the previous
    * editor's validity does not carry over.
    */
   private boolean                editorValid           = false;
   /**
    * True once the user has typed a non-blank name while the field had focus, or after an existing
    * descriptor is loaded; while true, PreferredName events cannot overwrite the field.
    */
   private boolean                nameEdited            = false;
   private boolean                descriptionEdited     = false;
   /**
    * Editor of the selected type after refresh, or null when nothing is selected, the type has no
    * editor, or the editor's setDescriptor threw.
    */
   private ServiceDescriptorEditor currentEditor         = null;


   /**
    * Registered only on the current editor; it copies the suggested name into the field, with null
    * becoming an empty string, unless the user has already entered a name.
    */
   private PropertyChangeListener nameListener         = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
         if (!nameEdited) {
            getNameField().setText(evt.getNewValue() == null ? "" : evt.getNewValue().toString());
         }
      }
   };


   private PropertyChangeListener descriptionListener  = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
         if (!descriptionEdited) {
            getDescriptionField().setText(evt.getNewValue() == null ? "" : evt.getNewValue().toString());
         }
      }
   };


   /**
    * Without actions no buttons are added and updateActionState does nothing.
    */
   public ServiceDescriptorEditorPanel() {
      this(null, null);
   }


   /**
    * @param primaryAction the primary action
    * @param secondaryAction the secondary action, optional
    */
   public ServiceDescriptorEditorPanel(Action primaryAction, Action secondaryAction) {
      this.primaryAction = primaryAction;
      this.secondaryAction = secondaryAction;

      ServiceDescriptorEditorProvider defaultServiceDescriptorEditorProvider = ServiceDescriptorTools.getDefaultServiceDescriptorEditorProvider();

      if (defaultServiceDescriptorEditorProvider != null) {
         supportedDescriptors = defaultServiceDescriptorEditorProvider.getSupportedDescriptors();

         // Each class is instantiated through its no-arg constructor only to read a display name;
         // any exception here or from the provider skips the class.
         for (Iterator it = supportedDescriptors.iterator(); it.hasNext();) {
            Class c = (Class) it.next();
            try {
               ServiceDescriptor descriptor = (ServiceDescriptor) c.newInstance();
               ServiceDescriptorEditor editor = defaultServiceDescriptorEditorProvider.getEditor(c);
               // The EditorValid listener goes on every editor component, not only the shown one,
               // and non-Boolean values are ignored.
               editor.getEditor().addPropertyChangeListener("EditorValid", new PropertyChangeListener() {
                  public void propertyChange(PropertyChangeEvent evt) {
                     if (evt.getNewValue() instanceof Boolean) {
                        editorValid = ((Boolean) evt.getNewValue()).booleanValue();
                        updateActionState();
                     }
                  }
               });

               editors.put(c, editor);
               descriptionNames.put(c, descriptor.getSimpleName());
            } catch (Exception ex) {
               /*ignore this descriptor type*/
            }
         }
      } else {
         // With no provider the set is empty, so the combo has no items and setDescriptor rejects
         // every non-null descriptor.
         supportedDescriptors = Collections.unmodifiableSet(new HashSet());
      }

      // Must run after the loop, because getEditorCards builds its card stack from editors only on
      // its first call.
      buildLayout();
   }


   /**
    * The primary action is enabled only when the editor reported valid and the trimmed name is
    * non-empty; a name of "  " keeps it disabled. The secondary action is never touched.
    */
   private void updateActionState() {
      if (primaryAction != null) {
         boolean nameCompleted = (getNameField().getText().trim().length() > 0);
         primaryAction.setEnabled(editorValid && nameCompleted);
      }
   }


   private void buildLayout() {

      CellConstraints cc = new CellConstraints();

      this.setLayout(new BorderLayout());

      JPanel nameDescriptionPanel = new JPanel();
      // Labels go in column 1 and growing fields in column 3, on rows 1, 3 and 5 with 2dlu gaps
      // between them.
      nameDescriptionPanel.setLayout(new FormLayout("pref, 2dlu, fill:min:grow", "min, 2dlu, min, 2dlu, min"));

      nameDescriptionPanel.add(new JLabel("Service name:"), cc.xy(1, 1));
      nameDescriptionPanel.add(getNameField(), cc.xy(3, 1));
      nameDescriptionPanel.add(new JLabel("Service description:"), cc.xy(1, 3));
      nameDescriptionPanel.add(getDescriptionField(), cc.xy(3, 3));
      nameDescriptionPanel.add(new JLabel("Service type:"), cc.xy(1, 5));
      nameDescriptionPanel.add(getTypeComboBox(), cc.xy(3, 5));

      JPanel buttonsPanel = new JPanel();
      // The growing outer columns centre the two buttons, which sit 4dlu apart.
      buttonsPanel.setLayout(new FormLayout("fill:min:grow, pref, 4dlu, pref, fill:min:grow", "min"));
      if (primaryAction != null) {
         // Starts disabled until an editor reports valid and a name is present.
         primaryAction.setEnabled(false);
         buttonsPanel.add(new JButton(primaryAction), cc.xy(2, 1));
      }
      if (secondaryAction != null) {
         buttonsPanel.add(new JButton(secondaryAction), cc.xy(4, 1));
      }

      this.add(nameDescriptionPanel, BorderLayout.NORTH);
      this.add(buttonsPanel, BorderLayout.SOUTH);
      this.add(getEditorCards(), BorderLayout.CENTER);
   }


   private JTextField getNameField() {
      if (nameField == null) {
         nameField = new JTextField() {
            protected void paintComponent(Graphics g) {
               super.paintComponent(g);
               // Because && binds tighter than ||, the hint is drawn when the text is null, or
               // blank while the field lacks focus. The baseline centres the text: font height 16
               // in a 24-pixel field gives 16 + 4 - 3 = 17.
               if (this.getText() == null || this.getText().trim().length() < 1 && !this.hasFocus()) {
                  Graphics2D g2 = (Graphics2D) g.create();
                  g2.setColor(Color.GRAY);
                  g2.setFont(this.getFont());
                  g2.drawString("<Enter Service name>", 10, g2.getFontMetrics().getHeight() + (this.getHeight() - g2.getFontMetrics().getHeight()) / 2 - 3);
                  g2.dispose();
               }
            }
         };
         nameField.getDocument().addDocumentListener(new DocumentListener() {

            private void updateNameEdited(DocumentEvent e) {
               // Only focused edits change nameEdited, so setText from refresh or nameListener
               // leaves the flag alone; clearing the field by hand sets it back to false so
               // suggestions apply again. The action state is recomputed on every change
               // regardless.
               if (nameField.hasFocus()) {
                  if (nameField.getText() != null && nameField.getText().trim().length() >= 1) {
                     nameEdited = true;
                  } else {
                     nameEdited = false;
                  }
               }
               updateActionState();
            }


            public void removeUpdate(DocumentEvent e) {
               updateNameEdited(e);
            }


            public void insertUpdate(DocumentEvent e) {
               updateNameEdited(e);
            }


            public void changedUpdate(DocumentEvent e) {
               updateNameEdited(e);
            }
         });
      }
      return nameField;
   }


   private JTextField getDescriptionField() {
      if (descriptionField == null) {
         descriptionField = new JTextField() {
            protected void paintComponent(Graphics g) {
               super.paintComponent(g);
               if (this.getText() == null || this.getText().trim().length() < 1 && !this.hasFocus()) {
                  Graphics2D g2 = (Graphics2D) g.create();
                  g2.setColor(Color.GRAY);
                  g2.setFont(this.getFont());
                  g2.drawString("<Optional Description>", 10, g2.getFontMetrics().getHeight() + (this.getHeight() - g2.getFontMetrics().getHeight()) / 2 - 3);
                  g2.dispose();
               }
            }
         };
         descriptionField.getDocument().addDocumentListener(new DocumentListener() {

            private void updateDescriptionEdited(DocumentEvent e) {
               // Same focus rule as the name field, but no action update, since the description is
               // optional and does not gate the primary action.
               if (descriptionField.hasFocus()) {
                  if (descriptionField.getText() != null && descriptionField.getText().trim().length() >= 1) {
                     descriptionEdited = true;
                  } else {
                     descriptionEdited = false;
                  }
               }
            }


            public void removeUpdate(DocumentEvent e) {
               updateDescriptionEdited(e);
            }


            public void insertUpdate(DocumentEvent e) {
               updateDescriptionEdited(e);
            }


            public void changedUpdate(DocumentEvent e) {
               updateDescriptionEdited(e);
            }
         });
      }
      return descriptionField;
   }


   private JPanel getEditorCards() {
      if (editorCards == null) {
         editorCards = new JPanel(new CardLayout());
         // Cards are keyed by class name, the same key refresh uses to show one.
         for (Iterator it = editors.keySet().iterator(); it.hasNext();) {
            Class c = (Class) it.next();
            editorCards.add(((ServiceDescriptorEditor) editors.get(c)).getEditor(), c.getName());
         }
      }
      return editorCards;
   }


   private JComboBox getTypeComboBox() {
      if (typeComboBox == null) {
         // Items are Class objects; the renderer replaces them with the simple name, falling back
         // to default text for a class without an entry.
         typeComboBox = new JComboBox(supportedDescriptors.toArray());
         typeComboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
               JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
               if (descriptionNames.containsKey(value)) {
                  listCellRendererComponent.setText((String) descriptionNames.get(value));
               }
               return listCellRendererComponent;
            }
         });
         typeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               // Only SELECTED is handled. The preferred-name and preferred-description listeners
               // and this panel's UserSettings client property move from the old editor to the new
               // one, so only the shown editor feeds the fields. The listener is added after the
               // items, so the initial default selection fires nothing and currentEditor stays
               // null until a selection change or setDescriptor.
               if (e.getStateChange() == ItemEvent.SELECTED) {
                  editorValid = false;
                  if (currentEditor != null && currentEditor.getPropertyChangeSupport() != null) {
                     currentEditor.getPropertyChangeSupport().removePropertyChangeListener("PreferredName", nameListener);
                     currentEditor.getPropertyChangeSupport().removePropertyChangeListener("PreferredDescription", descriptionListener);
                     currentEditor.getEditor().putClientProperty("UserSettings", null);
                  }
                  refresh();
                  if (currentEditor != null && currentEditor.getPropertyChangeSupport() != null) {
                     currentEditor.getPropertyChangeSupport().addPropertyChangeListener("PreferredName", nameListener);
                     currentEditor.getPropertyChangeSupport().addPropertyChangeListener("PreferredDescription", descriptionListener);
                     currentEditor.getEditor().putClientProperty("UserSettings", getClientProperty("UserSettings"));
                  }
               }
            }
         });
      }
      return typeComboBox;
   }


   /**
    * Rejects a descriptor whose exact class is not supported, with a message listing the supported
    * classes separated by commas; null is accepted and returns the form to creation mode.
    */
   public void setDescriptor(ServiceDescriptor descriptor) throws IllegalArgumentException {
      if (descriptor != null && !supportedDescriptors.contains(descriptor.getClass())) {
         StringBuilder sb = new StringBuilder("Only the following descriptors are supported: ");
         Class[] cs = (Class[]) supportedDescriptors.toArray(new Class[supportedDescriptors.size()]);
         for (int i = 0; i < cs.length; i++) {
            sb.append(cs[i]);
            if (i + 1 < cs.length) {
               sb.append(", ");
            }
         }
         throw new IllegalArgumentException(sb.toString());
      }

      // Assigned before the combo selection, because the resulting item event calls refresh, which
      // reads this field.
      this.descriptor = descriptor;

      if (descriptor != null) {
         // When this changes the selection, the item listener runs refresh and moves the
         // listeners. The refresh below runs anyway and covers the case where the selection is
         // unchanged and no event fires.
         getTypeComboBox().setSelectedItem(descriptor.getClass());
      }
      
      refresh();

      if (currentEditor != null && currentEditor.getPropertyChangeSupport() != null) {
         // Removed first, so a repeated call or the type combo's listener leaves a single copy.
         currentEditor.getPropertyChangeSupport().removePropertyChangeListener("PreferredName", nameListener);
         currentEditor.getPropertyChangeSupport().removePropertyChangeListener("PreferredDescription", descriptionListener);
         currentEditor.getPropertyChangeSupport().addPropertyChangeListener("PreferredName", nameListener);
         currentEditor.getPropertyChangeSupport().addPropertyChangeListener("PreferredDescription", descriptionListener);
         currentEditor.getEditor().putClientProperty("UserSettings", getClientProperty("UserSettings"));
      }
   }


   /**
    * The name is copied untrimmed and a blank description becomes null. The result is whatever the
    * current editor returns; with no current editor the stored descriptor, possibly null, is
    * returned without field values applied.
    */
   public ServiceDescriptor getDescriptor() {
      if (currentEditor != null) {
         ServiceDescriptor descriptor = currentEditor.getDescriptor();
         if (descriptor != null) {
            descriptor.setName(getNameField().getText());
            descriptor.setDescription(getDescriptionField().getText().trim().length()>0?getDescriptionField().getText():null);
         }
         return descriptor;
         
      } else {
         return this.descriptor;

      }
   }
   

   /**
    * Flags are set before setText so the text-field listeners and suggestions see the new mode.
    */
   private void refresh() {
      // New descriptor: empty fields, editor suggestions allowed, type selectable.
      if (this.descriptor == null) {
         nameEdited = false;
         descriptionEdited = false;
         getNameField().setText("");
         getDescriptionField().setText("");
         getTypeComboBox().setEnabled(true);
         
      } else {
         // Existing descriptor: both flags true so editor suggestions do not replace the loaded
         // values, and the type is locked.
         nameEdited = true;
         descriptionEdited = true;
         getNameField().setText(this.descriptor.getName());
         if (this.descriptor.getProperty("description") != null) {
            getDescriptionField().setText(this.descriptor.getProperty("description"));
         } else {
            getDescriptionField().setText("");
         }
         getTypeComboBox().setEnabled(false);
         
      }

      // If the selected class has no editor, no card matches the name and editors.get yields null,
      // so currentEditor becomes null.
      if (getTypeComboBox().getSelectedItem() != null) {
         ((CardLayout) getEditorCards().getLayout()).show(getEditorCards(), ((Class) getTypeComboBox().getSelectedItem()).getName());
         currentEditor = (ServiceDescriptorEditor) editors.get(getTypeComboBox().getSelectedItem());
         if(currentEditor != null){
            try {
               // The editor receives the stored descriptor, null when creating. If it throws,
               // currentEditor is cleared so getDescriptor falls back to the stored descriptor,
               // and the message is shown in a dialog.
               currentEditor.setDescriptor(this.descriptor);
            } catch (Exception ex) {
               currentEditor = null;
               JOptionPane.showMessageDialog(ServiceDescriptorEditorPanel.this, ex.getMessage(), "Can not open service editor", JOptionPane.ERROR_MESSAGE);
            }
         }
      } else {
         currentEditor = null;
      }

   }

}
