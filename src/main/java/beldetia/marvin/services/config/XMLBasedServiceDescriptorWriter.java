/*
 * Writes a list of service descriptors as indented UTF-8 XML in the shape the reader parses. The
 * output has a Services root with one Service per descriptor, an Arguments child when the
 * descriptor has arguments, and one Argument per argument, with a nested Evaluate for a dynamic
 * argument. The whole DOM is built in memory and written in a single transform at the end, so an
 * exception before that leaves the stream untouched. Any exception is printed and not rethrown.
 */
package beldetia.marvin.services.config;

import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorWriter;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML based service configuration writer.
 *
 */
public class XMLBasedServiceDescriptorWriter implements ServiceDescriptorWriter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeServiceDescriptors(final List pList, final OutputStream pOutStream) {
        Document doc;
        try {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = fact.newDocumentBuilder();
            doc = builder.newDocument();

            final Element servicesEl = doc.createElement("Services");
            doc.appendChild(servicesEl);

            final Iterator it = pList.iterator();
            while (it.hasNext()) {
                // Elements of pList must be ServiceDescriptor instances; anything else throws
                // ClassCastException and ends the write with nothing output.
                final ServiceDescriptor desc = (ServiceDescriptor) it.next();
                final Element serviceElement = doc.createElement("Service");
                serviceElement.setAttribute("name", desc.getName());
                if (desc.getAlias() != null) {
                    serviceElement.setAttribute("alias", desc.getAlias());
                }
                serviceElement.setAttribute("method", desc.getMethodName());
                // The reader loads this class name again to recreate the descriptor.
                serviceElement.setAttribute("descriptor", desc.getClass().getCanonicalName());
                serviceElement.setAttribute("url", desc.getURL());
                // Property attributes are set after the fixed ones, so a property key such as
                // descriptor or name replaces the value written above.
                for (String key : desc.getPropertyKeys()) {
                    String value = desc.getProperty(key);
                    if (value != null) {
                        serviceElement.setAttribute(key, value);
                    }
                }

                final List args = desc.getArguments();
                // A descriptor without arguments gets no Arguments element.
                if (args.size() > 0) {
                    final Element argumentsElement = doc.createElement("Arguments");
                    Iterator jt = args.iterator();
                    while (jt.hasNext()) {
                        final ServiceArgument arg = (ServiceArgument) jt.next();
                        final Element argumentElement = doc.createElement("Argument");
                        if (arg instanceof DynamicArgument) {
                        	Element evaluateElement = doc.createElement("Evaluate");
                        	if (((DynamicArgument)arg).getExpression() != null) {
                        		evaluateElement.setAttribute("expression", ((DynamicArgument) arg).getExpression());
                        	}
                    		// For a dynamic argument the Evaluate class is the argument's own
                    		// class, while the Argument class below is its result type, which
                    		// matches how the reader passes them to createDynamicArgument.
                    		evaluateElement.setAttribute("class", arg.getClass().getCanonicalName());
                        	argumentElement.appendChild(evaluateElement);
                        }
                        if (arg.getValue() != null) {
                            // Values are stored as text through String.valueOf, e.g. an Integer 5
                            // as "5", and the reader parses them back by type.
                            argumentElement.setAttribute("value", String.valueOf(arg.getValue()));
                        }
                        // A null type is written as the literal "null", which the reader cannot
                        // load as a class, so it drops that argument when reading.
                        argumentElement.setAttribute("class", arg.getType() == null ? "null" : arg.getType().getCanonicalName());
                        if (arg.getAlias() != null) {
                            argumentElement.setAttribute("alias", arg.getAlias());
                        }
                        if (arg.getName() != null) {
                            argumentElement.setAttribute("name", arg.getName());
                        }
                        argumentsElement.appendChild(argumentElement);
                    }
                    serviceElement.appendChild(argumentsElement);
                }

                servicesEl.appendChild(serviceElement);
            }

            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Both namespaced indent keys are set so that whichever one the transformer recognises
            // applies; a namespaced key it does not know is ignored rather than rejected.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(pOutStream));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
