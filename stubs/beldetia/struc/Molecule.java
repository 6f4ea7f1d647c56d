/*
 * Stand-in for the chemistry toolkit's molecule class, which no registry serves.
 * The chemistry is handed on to CDK.
 */
package beldetia.struc;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.CMLWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * A molecule: a CDK atom container.
 */
public class Molecule {

    protected IAtomContainer container;

    /**
     * The document that holds this molecule, set by MDocument.
     */
    MDocument document = null;

    public Molecule() {
        this(new AtomContainer());
    }

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    /**
     * The CDK atom container, for the other stand-ins.
     */
    public IAtomContainer getAtomContainer() {
        return container;
    }

    public boolean isEmpty() {
        return container.getAtomCount() == 0;
    }

    public boolean isReaction() {
        return false;
    }

    /**
     * An independent copy that belongs to no document.
     */
    public Molecule cloneMolecule() {
        try {
            return new Molecule(container.clone());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public MDocument getDocument() {
        return document;
    }

    /**
     * Exports the molecule as smiles, sdf, rdf or mrv (written as CML).
     */
    public String toFormat(String format) {
        try {
            if ("smiles".equals(format)) {
                return new SmilesGenerator(SmiFlavor.Default).create(container);
            }
            StringWriter out = new StringWriter();
            if ("sdf".equals(format)) {
                try (SDFWriter writer = new SDFWriter(out)) {
                    writer.write(container);
                }
            } else if ("rdf".equals(format)) {
                out.write("$RDFILE 1\n$DATM    " + new SimpleDateFormat("MM/dd/yy HH:mm").format(new Date()) + "\n$MFMT\n");
                try (MDLV2000Writer writer = new MDLV2000Writer(out)) {
                    writer.write(container);
                }
            } else if ("mrv".equals(format)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (CMLWriter writer = new CMLWriter(bytes)) {
                    writer.write(container);
                }
                return bytes.toString("ISO-8859-1");
            } else {
                throw new IllegalArgumentException("Unknown format: " + format);
            }
            return out.toString();
        } catch (CDKException | java.io.IOException e) {
            throw new IllegalArgumentException("Can not write " + format, e);
        }
    }

    /**
     * 0 without coordinates, else 2 or 3.
     */
    public int getDim() {
        if (GeometryUtil.has3DCoordinates(container)) {
            return 3;
        }
        return GeometryUtil.has2DCoordinates(container) ? 2 : 0;
    }

    /**
     * Computes 2D coordinates; other dimensions and the options are not supported here.
     */
    public void clean(int dim, String options) {
        try {
            new StructureDiagramGenerator().generateCoordinates(container);
        } catch (CDKException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
