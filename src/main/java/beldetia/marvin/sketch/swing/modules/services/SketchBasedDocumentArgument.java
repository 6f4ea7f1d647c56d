/*
 * Gives a sketch panel's editor document as a dynamic argument typed MDocument; the untyped
 * evaluate casts its input to SketchPanel and hands it to the typed one.
 */
package beldetia.marvin.sketch.swing.modules.services;

import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;

/**
 * Dynamic argument that evaluates to the document of a given {@link SketchPanel}.
 */
public class SketchBasedDocumentArgument extends DynamicArgument {

  public SketchBasedDocumentArgument() {
    setType(MDocument.class);
  }

  public MDocument evaluate(SketchPanel sketchPanel) {
    return sketchPanel.getEditor().getDocument();
  }

  @Override
  public String toString() {
    return "SketchBasedDocument as " + MDocument.class.getName();
  }

  @Override
  public String getPlaceholderText() {
    return "<Document>";
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public Object evaluate(Object sketchPanel) {
    // Any input that is not a SketchPanel makes this cast throw ClassCastException.
    return evaluate((SketchPanel) sketchPanel);
  }
}
