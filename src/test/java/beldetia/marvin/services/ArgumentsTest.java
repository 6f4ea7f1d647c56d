/*
 * Checks service arguments and descriptors: molecule export in several formats, expression
 * arguments on molecules and reactions, constants parsed from text with their fallbacks, and a
 * descriptor's HTML description and change events.
 */
package beldetia.marvin.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.services.local.LocalServiceDescriptor;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ArgumentsTest {

    @Test
    void exportsAMoleculeInTheFormatsTheCellOffers() throws Exception {
        Molecule phenol = MolImporter.importMol("Oc1ccccc1");
        String smiles = new MoleculeExporterArgument().evaluate(phenol);
        // Exporting with no format gives text that, once re-imported, still has phenol's formula
        // C6H6O; the sdf check below shows it equals the molecule's SMILES.
        assertEquals("C6H6O", new ChemicalTermsArgument("formula()").evaluate(MolImporter.importMol(smiles)));

        String sdf = new MoleculeExporterArgument("sdf").evaluate(phenol);
        assertTrue(sdf.contains("M  END") && sdf.contains("$$$$"));
        assertEquals(smiles, MolImporter.importMol(sdf).toFormat("smiles"));

        String rdf = new MoleculeExporterArgument("rdf").evaluate(phenol);
        assertTrue(rdf.startsWith("$RDFILE 1") && rdf.contains("$MFMT"));
        // The 6 skips the five-character tag "$MFMT" and the one character after it, leaving the
        // embedded molfile.
        assertEquals(smiles, MolImporter.importMol(rdf.substring(rdf.indexOf("$MFMT") + 6)).toFormat("smiles"));

        String mrv = new MoleculeExporterArgument("mrv").evaluate(phenol);
        // Splitting on the attribute and subtracting one counts its occurrences: phenol has six
        // carbons and one oxygen.
        assertEquals(6, mrv.split("elementType=\"C\"").length - 1);
        assertEquals(1, mrv.split("elementType=\"O\"").length - 1);

        // An unknown format fails only at evaluation, and the message names the format.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new MoleculeExporterArgument("xyz").evaluate(phenol));
        assertTrue(e.getMessage().contains("xyz"));
    }

    @Test
    void evaluatesChemicalTermsOnMoleculesAndReactions() throws Exception {
        Molecule ethanol = MolImporter.importMol("CCO");
        assertEquals(46.07, ((Number) new ChemicalTermsArgument("mass()", Double.class).evaluate(ethanol)).doubleValue(), 0.01);
        // The count 9 includes the hydrogens (two C, one O and six H), so the ratio below is 46.07
        // / 9, about 5.12.
        assertEquals(9, ((Number) new ChemicalTermsArgument("atomCount()").evaluate(ethanol)).intValue());
        assertEquals(46.07 / 9, ((Number) new ChemicalTermsArgument("mass() / atomCount()").evaluate(ethanol)).doubleValue(), 0.01);
        double logP = ((Number) new ChemicalTermsArgument("logP()").evaluate(MolImporter.importMol("CCCCCC"))).doubleValue();
        assertTrue(logP > 2.5 && logP < 4.5, "hexane logP " + logP);

        Molecule reaction = MolImporter.importMol("CC=O.O>>CC(O)O");
        // Product 0 is CC(O)O, C2H6O2, of mass 62.07; reactant 1 is the water that follows
        // acetaldehyde.
        assertEquals(62.07, ((Number) new ChemicalTermsArgument("mass(product(0))").evaluate(reaction)).doubleValue(), 0.01);
        assertEquals("H2O", new ChemicalTermsArgument("formula(reactant(1))").evaluate(reaction));

        // Validity needs a parseable expression, a known function and a declared result type;
        // mass() without a type is invalid even though untyped expressions evaluate.
        assertTrue(new ChemicalTermsArgument("mass()", Double.class).isValid());
        assertFalse(new ChemicalTermsArgument("mass(", Double.class).isValid());
        assertFalse(new ChemicalTermsArgument("noSuchFunction()", Double.class).isValid());
        assertFalse(new ChemicalTermsArgument("mass()").isValid());
        assertThrows(IllegalArgumentException.class, () -> new ChemicalTermsArgument("mass(").evaluate(ethanol));
    }

    @Test
    void createsConstantsFromTextWithTheirFallbacks() {
        // Unparseable numbers become zero of the requested type, as with "1.5" for Integer and
        // "12L" for Long, while "2.5f" parses as a Float; booleans are true only for "true" in any
        // case.
        assertEquals(Integer.valueOf(0), ServiceArgument.createConstantFromString("1.5", Integer.class).getValue());
        assertEquals(Long.valueOf(0), ServiceArgument.createConstantFromString("12L", Long.class).getValue());
        assertEquals(Float.valueOf(2.5f), ServiceArgument.createConstantFromString("2.5f", Float.class).getValue());
        assertEquals(Double.valueOf(0), ServiceArgument.createConstantFromString("x", Double.class).getValue());
        assertEquals(Boolean.TRUE, ServiceArgument.createConstantFromString("TRUE", Boolean.class).getValue());
        assertEquals(Boolean.FALSE, ServiceArgument.createConstantFromString("yes", Boolean.class).getValue());
        ServiceArgument text = ServiceArgument.createConstantFromString("abc", String.class);
        assertEquals("abc", text.getValue());
        assertEquals(String.class, text.getType());
        // No constant is made for a Molecule type or from null text.
        assertNull(ServiceArgument.createConstantFromString("1", Molecule.class));
        assertNull(ServiceArgument.createConstantFromString(null, String.class));
    }

    @Test
    void describesTheServiceAndReportsItsChanges() {
        ServiceDescriptor descriptor = new LocalServiceDescriptor();
        List<PropertyChangeEvent> events = new ArrayList<>();
        descriptor.getPropertyChangeSupport().addPropertyChangeListener(events::add);

        descriptor.setName("Mass");
        descriptor.setAlias("m");
        descriptor.setMethodName("a.B.mass");
        // The description leaves out the blank URL, the "descriptor" property, the null "host",
        // the name and the alias, and shows the key "Zeta" in lower case.
        descriptor.setURL(" ");
        descriptor.setProperty("descriptor", "x");
        descriptor.setProperty("Zeta", "z");
        descriptor.setProperty("host", null);
        assertEquals("<html><body><b>Local Service</b><br><b>zeta:</b> z<br><b>method:</b> a.B.mass<br></body></html>",
                descriptor.getDescription());

        descriptor.setName("Mass");
        // The eight setter calls above left seven events, and the first is the name change from
        // the default "Unnamed".
        assertEquals(7, events.size());
        assertEquals("name", events.get(0).getPropertyName());
        assertEquals("Unnamed", events.get(0).getOldValue());

        descriptor.addArgument(ServiceArgument.createArgument(1));
        // Each argument change sends the whole argument list as the new value: one element, then
        // the replacement with value 2, then an empty list.
        assertEquals(ServiceDescriptor.ARGUMENTS, events.get(7).getPropertyName());
        assertEquals(1, ((List) events.get(7).getNewValue()).size());
        descriptor.setArgument(0, ServiceArgument.createArgument(2));
        assertEquals(2, ((ServiceArgument) ((List) events.get(8).getNewValue()).get(0)).getValue());
        descriptor.removeArgument(0);
        assertEquals(0, ((List) events.get(9).getNewValue()).size());

        // An explicitly set description, even an empty one, replaces the generated HTML.
        descriptor.setDescription("");
        assertEquals("", descriptor.getDescription());
    }
}
