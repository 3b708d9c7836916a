/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: reads the
 * ERwin model export (XML) named by misc ERWIN_FILE. Entity (name, or EntityProps/Physical_Name) holds
 * Attribute and Key_Group elements; a Key_Group of Key_Group_Type PK or AKn lists Key_Group_Member elements
 * whose Attribute_Ref points at an attribute; a Relationship names Parent_Entity_Ref and Child_Entity_Ref,
 * and the child's attributes that migrated through it carry Parent_Relationship_Ref and Parent_Attribute_Ref.
 * For the entities passed in, keys and relationships are recorded under misc PROFILE_ID with a status row.
 */
package com.valmeto.ilm.mis.ide95.adapters;

import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;
import com.valmeto.ilm.mis.ide95.manager.ILMExecuteManager;
import com.valmeto.ilm.mis.ide95.manager.ILMSingletonManager;
import com.valmeto.ilm.mis.ide95.model.TableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErwinAdapter implements IErwinAdapter {

	public static final String ERWIN_FILE = "ERWIN_FILE";

	public void profileForUniqueness(Map<String, String> misc, Map<String, TableModel> tables) throws Exception {
		Element model = read(misc);
		String profileId = misc.get(ILMStringConstants.PROFILE_ID);
		String pfvId = misc.get(ILMStringConstants.CLIENT_COMPONENT_ID);
		ILMExecuteManager manager = ILMSingletonManager.getInstance().getExecuteManager();
		manager.startProfile(profileId, pfvId, ILMAdapterVariants.ERWIN.name(),
				ILMProfilingType.PRIMARYKEY_DISCOVERY.name(), null);
		for (Element entity : elements(model, "Entity")) {
			String table = name(entity);
			if (!tables.containsKey(table)) {
				continue;
			}
			Map<String, String> attributes = new HashMap<String, String>();
			for (Element attribute : elements(entity, "Attribute")) {
				attributes.put(attribute.getAttribute("id"), name(attribute));
			}
			for (Element key : elements(entity, "Key_Group")) {
				String type = String.valueOf(prop(key, "Key_Group_Type"));
				if (!type.equals("PK") && !type.startsWith("AK")) {
					continue;
				}
				List<String> columns = new ArrayList<String>();
				for (Element member : elements(key, "Key_Group_Member")) {
					columns.add(attributes.get(prop(member, "Attribute_Ref")));
				}
				manager.recordKey(profileId, pfvId, table, key.getAttribute("name"), type.equals("PK") ? "P" : "U",
						columns);
			}
		}
		manager.endProfile(profileId, ILMStringConstants.COMPLETED);
	}

	public void profileForRelationships(Map<String, String> misc, Map<String, TableModel> tables) throws Exception {
		Element model = read(misc);
		String profileId = misc.get(ILMStringConstants.PROFILE_ID);
		String pfvId = misc.get(ILMStringConstants.CLIENT_COMPONENT_ID);
		ILMExecuteManager manager = ILMSingletonManager.getInstance().getExecuteManager();
		manager.startProfile(profileId, pfvId, ILMAdapterVariants.ERWIN.name(),
				ILMProfilingType.RELATIONSHIP_DISCOVERY.name(), null);
		Map<String, Element> entities = new HashMap<String, Element>();
		Map<String, String> attributes = new HashMap<String, String>();
		for (Element entity : elements(model, "Entity")) {
			entities.put(entity.getAttribute("id"), entity);
		}
		for (Element attribute : elements(model, "Attribute")) {
			attributes.put(attribute.getAttribute("id"), name(attribute));
		}
		for (Element relationship : elements(model, "Relationship")) {
			Element parent = entities.get(prop(relationship, "Parent_Entity_Ref"));
			Element child = entities.get(prop(relationship, "Child_Entity_Ref"));
			if (parent == null || child == null || !tables.containsKey(name(parent)) || !tables.containsKey(name(child))) {
				continue;
			}
			List<String> parentColumns = new ArrayList<String>();
			List<String> childColumns = new ArrayList<String>();
			for (Element attribute : elements(child, "Attribute")) {
				if (relationship.getAttribute("id").equals(prop(attribute, "Parent_Relationship_Ref"))) {
					parentColumns.add(attributes.get(prop(attribute, "Parent_Attribute_Ref")));
					childColumns.add(name(attribute));
				}
			}
			manager.recordRelationship(profileId, pfvId, relationship.getAttribute("name"), name(parent),
					parentColumns, name(child), childColumns);
		}
		manager.endProfile(profileId, ILMStringConstants.COMPLETED);
	}

	private static Element read(Map<String, String> misc) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(misc.get(ERWIN_FILE).trim())).getDocumentElement();
	}

	private static List<Element> elements(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	/** The text of the child tag of the element's *Props child, or null. */
	private static String prop(Element element, String tag) {
		for (Node props = element.getFirstChild(); props != null; props = props.getNextSibling()) {
			if (props.getNodeName().endsWith("Props")) {
				for (Node value = props.getFirstChild(); value != null; value = value.getNextSibling()) {
					if (value.getNodeName().equals(tag)) {
						return value.getTextContent().trim();
					}
				}
			}
		}
		return null;
	}

	private static String name(Element element) {
		String physical = prop(element, "Physical_Name");
		return physical != null ? physical : element.getAttribute("name");
	}
}
