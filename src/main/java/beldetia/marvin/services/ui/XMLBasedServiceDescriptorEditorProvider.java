package beldetia.marvin.services.ui;

import beldetia.marvin.services.ServiceDescriptorEditor;
import beldetia.marvin.services.ServiceDescriptorEditorProvider;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default implementation of {@link ServiceDescriptorEditorProvider}; the mappings between service descriptor
 * java classes and their editors are configured using xml files.
 */

public class XMLBasedServiceDescriptorEditorProvider implements ServiceDescriptorEditorProvider {

    /**
     * Name of the user defined configuration file - mapping between service descriptor java classes and their
     * editors.
     */
    public static final String USER_DEFINED_SERVICE_DESCRIPTOR_EDITOR_MAPPING_CONFIGURATION_FILENAME = "servicedescriptoreditormapping.xml";

    /**
     * Default name of the implementation configuration - mapping between service descriptor java classes and their
     * editors.
     */
    public static final String DEFAULT_SERVICE_DESCRIPTOR_EDITOR_MAPPING_CONFIGURATION_FILENAME = "/beldetia/marvin/services/config/resources/defaultmapping.xml";

    /**
     * Default configuration schema - it describes which editors are needed for different java files.
     */
    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/marvin/services/config/resources/descriptoreditormapping.xsd";

    //map service descriptor java classes and their editors.
    private final Map editorMappings = new HashMap();

    /**
     * Reads the descriptor - editor mappings from the user defined or the default configuration.
     */
    public XMLBasedServiceDescriptorEditorProvider() {

        // The user's dot file takes precedence over the bundled mapping. A null stream leaves the
        // map empty.
        InputStream xmlStream = openMappingStream();

        if (null != xmlStream) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // External entities and external DTDs are not loaded. A parser that rejects these
                // features still parses with its default settings.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception e) {
                //ignored: the parser does not support these features
            }

            final URL schemaUrl = this.getClass().getResource(DEFAULT_CONFIGURATION_SCHEMA);

            //validate the current xml configuration according to its schema
            try {

                // Without the schema, the outer catch is reached before parsing, so no mappings
                // are read at all.
                if (null == schemaUrl) {
                    throw new SAXException("Could not find XSD Schema at location: " + DEFAULT_CONFIGURATION_SCHEMA);
                }

                SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

                Schema schema = schemaFactory.newSchema(schemaUrl);

                //this is optional: if not working, it will not fail the process, at least the xml parsing will be done

                try {
                    // If the parser cannot take a schema, the file is parsed without validation.
                    factory.setSchema(schema);
                } catch (UnsupportedOperationException e) {
                    //ignored;
                }

                SAXParser parser = factory.newSAXParser();

                // Any parse or validation error aborts the parse. Mappings added before the error
                // are kept.
                parser.parse(xmlStream, new DefaultHandler() {
                    //this handler fills the mapping with the descriptor classes and editors listed in the xml

                    public void error(SAXParseException e) throws SAXException {
                        //re-throw the exception, will be catched above.
                        throw new SAXException(e);
                    }

                    public void fatalError(SAXParseException e) throws SAXException {
                        //re-throw the exception, will be catched above.
                        throw new SAXException(e);
                    }

                    // The raw qualified name is compared, so a prefixed element such as
                    // "x:Descriptor" is not recognised.
                    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                        //looking for descriptor elements
                        if ("Descriptor".equals(qName)) {
                            try {

                                //the class attribute belongs to the service descriptor java class,
                                //the editor attribute belongs to its editor java class
                                //and it will be an implementation of ServiceDescriptorEditor
                                Class descrClass = Class.forName(attributes.getValue("class"));
                                // The editor class needs a no-argument constructor and must
                                // implement ServiceDescriptorEditor. A missing attribute, an
                                // unknown class or a wrong type only skips this entry. A later
                                // entry for the same descriptor class replaces an earlier one.
                                ServiceDescriptorEditor descrEditor = (ServiceDescriptorEditor) Class.forName(attributes.getValue("editor")).newInstance();

                                if (descrClass != null && descrEditor != null) {
                                    //a descriptor class is given in the xml, as well as its editor - put them into the
                                    //map, which stores these relations
                                    editorMappings.put(descrClass, descrEditor);
                                }
                            } catch (Exception ex) {
                                //could not find the specified descriptor class or its editor
                                //cannot do anything with this editor => just ignore it
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                //an error occured while reading the xml file => the mappings read so far are kept
            } finally {
                try {
                    xmlStream.close();
                } catch (IOException e) {
                    //ignored
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public ServiceDescriptorEditor getEditor(Class descriptorClass) {
        // The lookup matches the exact class only, so a subclass of a mapped descriptor gets null.
        return (ServiceDescriptorEditor) this.editorMappings.get(descriptorClass);
    }

    /**
     * {@inheritDoc}
     */
    public Set getSupportedDescriptors() {
        // This is a read-only view of the live key set, not a copy.
        return Collections.unmodifiableSet(this.editorMappings.keySet());
    }

    /**
     * Opens the mapping configuration file as a stream.
     *
     * @return InputStream - The user defined configuration if readable, otherwise the default one.
     */
    private static InputStream openMappingStream() {

        // The user can directly config the service descriptor editors with a dot file.
        File dotFile = DotfileUtil.getDotFile(USER_DEFINED_SERVICE_DESCRIPTOR_EDITOR_MAPPING_CONFIGURATION_FILENAME);

        // An unreadable or vanished dot file falls back to the bundled default, which is null if
        // that resource is absent.
        if (dotFile.canRead()) {
            try {
                return new FileInputStream(dotFile);
            } catch (FileNotFoundException e) {
                //ignored
            }
        }

        //otherwise register the default editors:
        return ServiceDescriptorTools.class.getResourceAsStream(DEFAULT_SERVICE_DESCRIPTOR_EDITOR_MAPPING_CONFIGURATION_FILENAME);

    }

}
