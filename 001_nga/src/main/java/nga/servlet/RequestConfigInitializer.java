/*
 * Builds a ModuleInfo for one servlet module by parsing XML configuration with DOM and registering
 * the templates, resources, pages and requests it declares. getModuleInfo reads the shared
 * conf/template.xml first and then each matching file in the module's config directory.
 * initModuleInfo handles every file in a fixed order: includes, templates, resources, pages,
 * requests. The instance carries state across these calls. moduleInfo is the target being filled,
 * templateInfoMap keeps templates by id so later elements and files can extend or apply them, and
 * readingModules tracks the chain of modules being read. templateInfoMap is not cleared between
 * getModuleInfo calls, so templates from an earlier load stay visible.
 */
package nga.servlet;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nga.servlet.config.ModuleInfo;
import nga.servlet.config.PageInfo;
import nga.servlet.config.ParameterInfo;
import nga.servlet.config.PropertyInfo;
import nga.servlet.config.PropertyInfoMap;
import nga.servlet.config.RequestInfo;
import nga.servlet.config.ResourceInfo;
import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfo;
import nga.servlet.config.TargetInfoList;
import nga.servlet.config.TemplateInfo;
import nga.util.ConfigurationException;
import nga.util.ConfigurationMap;
import nga.util.Resource;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class RequestConfigInitializer {

	/**
	 * Shared by all instances. A new DocumentBuilder is taken from it for each file.
	 */
	private static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

	static {
		// do not resolve external entities or DTDs while reading configuration files
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			// parser does not support these features; keep its defaults
		}
	}

	/**
	 * Bundle named after this package plus ".Message". Its texts become the messages of
	 * ConfigurationException.
	 */
	private Resource messageResource;

	private ModuleInfo moduleInfo;

	/**
	 * Filled as template elements are read. A template can only extend a base already in this map,
	 * so the base must appear earlier in the same file or in a file read before it.
	 */
	private Map<String, TemplateInfo> templateInfoMap;

	/** 読み込み中（インクルード元を含む）のモジュールです。 */
	private Set<String> readingModules = new HashSet<String>();

	public RequestConfigInitializer() {
		messageResource = new Resource(getClass().getPackage().getName() + ".Message");
		templateInfoMap = new HashMap<String, TemplateInfo>();
	}
	
	/**
	 * Replaces moduleInfo with a fresh one on each call. The shared template file must exist and
	 * parse, because any failure there, a missing file included, is wrapped in ServletException.
	 * Module files are read afterwards, so their templates can extend the shared ones.
	 */
	public ModuleInfo getModuleInfo(String moduleName, ServletConfig config, ServletContext context,
			char resourceTag) throws ServletException {

		moduleInfo = new ModuleInfo(moduleName, resourceTag);

		try {
			initModuleInfo(moduleName,
					new File(context.getRealPath("conf"), "template.xml"), config, context);
		} catch (Exception ex) {
			throw new ServletException(ex);
		}

		readModuleInfo(moduleName, config, context);

		return moduleInfo;
	}

	private void readModuleInfo(String moduleName, ServletConfig config, ServletContext context)
			throws ServletException {

		File[] file = getConfigFile(moduleName, config, context);
		
		// The mark covers all of the module's files, so an include in any of them that leads back
		// here is refused.
		readingModules.add(moduleName);
		for (int i = 0; i < file.length; i ++) {
			try {
				initModuleInfo(moduleName, file[i], config, context);
			} catch (Exception ex) {
				throw new ServletException(ex);
			}
		}
		readingModules.remove(moduleName);
	}

	/**
	 * The directory is moduleName/configDir under the web app root. configDir comes from the
	 * CONFIG_DIR init parameter, defaults to "conf" and loses one leading slash or backslash.
	 * Files are picked by the CONFIG_FILE pattern, which defaults to "*request-config.xml".
	 */
	private File[] getConfigFile(final String moduleName, ServletConfig config,
			ServletContext context) {

		String configDir = config
				.getInitParameter(CongaServlet.CONFIG_DIR);
		if (configDir == null || configDir.length() == 0) {
			configDir = "conf";
		}
		if (configDir.charAt(0) == '/' || configDir.charAt(0) == '\\') {
			configDir = configDir.substring(1);
		}
		configDir = moduleName + "/" + configDir;

		String configFile = config
				.getInitParameter(CongaServlet.CONFIG_FILE);
		if (configFile == null) {
			configFile = "*request-config.xml";
		}
		// Text before the star must be a prefix and text after it a suffix. For
		// "*request-config.xml" starIndex is 0, so prefix is null and suffix is
		// "request-config.xml". A pattern with no star gives starIndex -1, so the whole pattern
		// becomes the suffix.
		int starIndex = configFile.indexOf('*');
		final String prefix = starIndex > 0 ?
				configFile.substring(0, starIndex) : null;
		final String suffix = starIndex < configFile.length() - 1 ?
				configFile.substring(starIndex + 1) : null;
		File dir = new File(context.getRealPath(configDir));
		File[] tmp =  dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (prefix != null && !name.startsWith(prefix)) {
					return false;
				}
				if (suffix != null && !name.endsWith(suffix)) {
					return false;
				}
				return true;
			}
		});
		// A template.xml in the same directory is put first, so its templates exist before the
		// request files use them. The other files follow File.listFiles order, which is not
		// guaranteed.
		File template = new File(dir, "template.xml");
		final File files[];
		if (tmp != null && template.exists()) {
			files = new File[tmp.length + 1];
			files[0] = template;
			if (tmp.length > 0) {
				System.arraycopy(tmp, 0, files, 1, tmp.length);
			}
		} else {
			files = tmp;
		}

		// Thrown when the directory does not exist or is not a directory, because listFiles then
		// returns null. It is also thrown when nothing matched and there is no template.xml. A
		// lone template.xml is accepted.
		if (files == null || files.length == 0) {
			throw new ConfigurationException(message("m_not_found_config_file", dir + File.separator + configFile));
		}

		return files;
	}

	/**
	 * Includes run before this file's own elements. Their templates are therefore already usable,
	 * and their resources, pages and requests are already in moduleInfo, so any id this file
	 * repeats fails as a duplicate.
	 */
	private void initModuleInfo(String moduleName, File file, ServletConfig config,
			ServletContext context) throws ConfigurationException, IOException, SAXException,
			ParserConfigurationException, ServletException {

		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse(file);
		
		includeModule(moduleName, doc, config, context);
		
		initTemplateInfo(doc);

		addResourceInfo(doc);

		addPageInfo(doc);

		addRequestInfo(doc);
	}
	
	/**
	 * Each include element, found at any depth, names a module whose files are read recursively
	 * into the same moduleInfo. Including the current module or any module still on the reading
	 * chain is refused, which stops cycles such as A including B including A.
	 */
	private void includeModule(String moduleName, Document doc, ServletConfig config,
			ServletContext context) throws ServletException {
		NodeList list = doc.getElementsByTagName("include");
		for (int i = 0; i < list.getLength(); i ++) {
			Node node  = list.item(i);
			NamedNodeMap attr = node.getAttributes();
			String module = getValue(attr, "module");
			if (module == null) {
				throw new ConfigurationException(message("m_null_include_module"));
			}
			if (moduleName.equals(module) || readingModules.contains(module)) {
				throw new ConfigurationException(message("m_cannot_include_own_module", module));
			}
			readModuleInfo(module, config, context);
		}
	}
	
	private void initTemplateInfo(Document doc) {
		NodeList list = doc.getElementsByTagName("template");
		for (int i = 0; i < list.getLength(); i ++) {
			Node node  = list.item(i);
			initTemplateInfo(node);
		}
	}

	/**
	 * A repeated id reuses the existing TemplateInfo and adds to it. The base is applied through
	 * update before this element's children, whose attributes are then put on top.
	 */
	private void initTemplateInfo(Node node) {
		NamedNodeMap attr = node.getAttributes();
		String id = getValue(attr, "id");
		if (id == null) {
			throw new ConfigurationException(message("m_null_template_id"));
		}
		TemplateInfo templateInfo = templateInfoMap.get(id);
		if (templateInfo == null) {
			templateInfo = new TemplateInfo(id);
			templateInfoMap.put(id, templateInfo);
		}
		String base = getValue(attr, "extends");
		if (base != null) {
			TemplateInfo baseTemplateInfo = templateInfoMap.get(base);
			if (baseTemplateInfo == null) {
				throw new ConfigurationException(message("m_null_template_base" , id, base));
			}
			templateInfo.update(baseTemplateInfo);
		}
		NodeList nlist = node.getChildNodes();
		for (int i = 0; i < nlist.getLength(); i ++) {
			Node child = nlist.item(i);
			String name = child.getNodeName();
			if ("target".equals(name)) {
				TargetInfo targetInfo = templateInfo.getTargetInfo();
				addAttributes(targetInfo, child.getAttributes());
				NodeList children = child.getChildNodes();
				// Any child node, whitespace text included, gives the target a new child list.
				// That list can stay empty when there are no element children.
				if (children != null && children.getLength() > 0) {
					targetInfo.setChildren(new TargetInfoList());
					initTarget(targetInfo.getChildren(), children);
				}
			} else if ("property".equals(name)) {
				addAttributes(templateInfo.getPropertyInfo(), child.getAttributes());
			} else if ("result".equals(name)) {
				addAttributes(templateInfo.getResultInfo(), child.getAttributes());
			} else if ("parameter".equals(name)) {
				addAttributes(templateInfo.getParameterInfo(), child.getAttributes());
			}
		}
	}

	/**
	 * Copies every attribute under its own name, including ones already interpreted, such as id,
	 * class or writer.
	 */
	private void addAttributes(ConfigurationMap info, NamedNodeMap attr) {
		for (int i = 0; i < attr.getLength(); i ++) {
			Node n = attr.item(i);
			info.put(n.getNodeName(), n.getNodeValue());
		}
	}

	private void addResourceInfo(Document doc) {
		NodeList list = doc.getElementsByTagName("resource");
		for (int i = 0; i < list.getLength(); i ++) {
			Node node  = list.item(i);
			ResourceInfo resourceInfo = getResourceInfo(node);
			// A non-null return is taken as an id already registered by this file, an earlier file
			// or an included module.
			if (moduleInfo.setResourceInfo(resourceInfo.getId(), resourceInfo) != null) {
				throw new ConfigurationException(message("m_dup_resource", resourceInfo.getId()));
			}
		}
	}

	/**
	 * id and class are required, while parent is optional and passed on as null when absent.
	 * Unlike a page class, the class is not loaded here.
	 */
	private ResourceInfo getResourceInfo(Node node) {
		NamedNodeMap attr = node.getAttributes();
		String id = getValue(attr, "id");
		if (id == null) {
			throw new ConfigurationException(message("m_null_resource_id"));
		}
		String cls = getValue(attr, "class");
		if (cls == null) {
			throw new ConfigurationException(message("m_null_resource_class"));
		}
		return new ResourceInfo(id, cls, getValue(attr, "parent"));
	}

	private void addPageInfo(Document doc) {
		NodeList list = doc.getElementsByTagName("page");
		for (int i = 0; i < list.getLength(); i ++) {
			Node node = list.item(i);
			PageInfo pageInfo = getPageInfo(node);
			if (moduleInfo.setPageInfo(pageInfo.getId(), pageInfo) != null) {
				throw new ConfigurationException(message("m_dup_page", pageInfo.getId()));
			}
		}
	}

	private PageInfo getPageInfo(Node node) throws ConfigurationException {
		NamedNodeMap attr = node.getAttributes();
		String id = getValue(attr, "id");
		if (id == null) {
			throw new ConfigurationException(message("m_null_page_id"));
		}
		PageInfo pageInfo = new PageInfo(id);

		String cls = getValue(attr, "class");
		if (cls == null) {
			throw new ConfigurationException(message("m_null_page_class"));
		}
		// Loading the class here makes a wrong class name fail at configuration time, with the
		// name in the message.
		try {
			Class clazz = Class.forName(cls);
			pageInfo.setPageClass(clazz);
			return pageInfo;
		} catch (ClassNotFoundException ex) {
			throw new ConfigurationException(message("m_class_not_found", cls), ex);
		}
	}

	private void addRequestInfo(Document doc) {
		NodeList list = doc.getElementsByTagName("request");
		for (int i = 0; i < list.getLength(); i ++) {
			Node node = list.item(i);
			RequestInfo requestInfo = getRequestInfo(node);
			if (moduleInfo.setRequestInfo(requestInfo.getId(), requestInfo) != null) {
				throw new ConfigurationException(message("m_dup_request", requestInfo.getId()));
			}
		}
	}

	private RequestInfo getRequestInfo(Node node) throws ConfigurationException {
		NamedNodeMap attr = node.getAttributes();
		String id = getValue(attr, "id");
		if (id == null) {
			throw new ConfigurationException(message("m_null_request_id"));
		}
		RequestInfo requestInfo = new RequestInfo(id);

		// Split at the last dot into a class and a member name. "app.Ctl.run" loads app.Ctl and
		// keeps "run". A value with no dot keeps only the name, with a null class. A dot first or
		// last, as in ".run" or "app.Ctl.", is rejected.
		String controller = getValue(attr, "controller");
		if (controller != null) {
			int dotIndex = controller.lastIndexOf('.');
			if (dotIndex == -1) {
				requestInfo.setController(null, controller);
			} else if (dotIndex == 0 || dotIndex > controller.length() - 2) {
				throw new ConfigurationException(message("m_invalid_controller_attribute"));
			} else {
				try {
					Class clazz = Class.forName(controller.substring(0, dotIndex));
					requestInfo.setController(clazz, controller.substring(dotIndex + 1));
				} catch (ClassNotFoundException ex) {
					throw new ConfigurationException(
							message("m_class_not_found", controller.substring(0, dotIndex)), ex);
				}
			}
		}
		requestInfo.setPage(getValue(attr, "page"));

		// Only direct children named parameter or result are read. Other elements and text nodes
		// are skipped.
		NodeList nlist = node.getChildNodes();
		for (int i = 0; i < nlist.getLength(); i ++) {
			Node child = nlist.item(i);
			String name = child.getNodeName();
			if ("parameter".equals(name)) {
				requestInfo.setParameterInfo(getParameterInfo(child));
			} else if ("result".equals(name)) {
				requestInfo.setResultInfo(getResultInfo(child));
			}
		}
		// A request with no result element still gets an empty ResultInfo, so
		// ServiceInfo.getTargetInfoList can read it without a null check.
		if (requestInfo.getResultInfo() == null) {
			requestInfo.setResultInfo(new ResultInfo(moduleInfo));
		}
		return requestInfo;
	}

	/**
	 * Template values are copied first and the element's own attributes after them, so explicit
	 * attributes are laid over the template. Every element child becomes a target.
	 */
	private ResultInfo getResultInfo(Node node) {
		ResultInfo resultInfo = new ResultInfo(moduleInfo);

		NamedNodeMap attr = node.getAttributes();
		initConfigurationInfo(resultInfo, node, attr, "result");

		String writerClass = getValue(attr, "writer");
		try {
			if (writerClass != null) {
				resultInfo.setWriter((Class)Class.forName(writerClass));
			}
		} catch (ClassNotFoundException ex) {
			throw new ConfigurationException(message("m_class_not_found", writerClass), ex);
		}
		addAttributes(resultInfo, attr);
		initTarget(resultInfo.getTargetInfoList(), node.getChildNodes());
		return resultInfo;
	}

	/**
	 * Text and comment nodes are skipped. Every element child becomes a target whatever its tag,
	 * which lets a tag other than target name a template directly.
	 */
	private void initTarget(TargetInfoList targetInfoList, NodeList nlist) {
		for (int i = 0; i < nlist.getLength(); i ++) {
			Node child = nlist.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				targetInfoList.add(getTargetInfo(child));
			}
		}
	}

	/**
	 * Targets nest to any depth, and each element child is read recursively into a new child list.
	 */
	private TargetInfo getTargetInfo(Node node) {
		NamedNodeMap attr = node.getAttributes();
		TargetInfo targetInfo = new TargetInfo(moduleInfo);
		initConfigurationInfo(targetInfo, node, attr, "target");
		addAttributes(targetInfo, attr);
		NodeList children = node.getChildNodes();
		if (children != null && children.getLength() > 0) {
			targetInfo.setChildren(new TargetInfoList());
			initTarget(targetInfo.getChildren(), children);
		}
		return targetInfo;
	}

	/**
	 * Uses the same layering as getResultInfo. The optional parser attribute is loaded as a class,
	 * and each element child becomes a property.
	 */
	private ParameterInfo getParameterInfo(Node node) {
		ParameterInfo parameterInfo = new ParameterInfo(moduleInfo);

		NamedNodeMap attr = node.getAttributes();
		initConfigurationInfo(parameterInfo, node, attr, "parameter");

		String parserClass = getValue(attr, "parser");
		try {
			if (parserClass != null) {
				parameterInfo.setParser((Class)Class.forName(parserClass));
			}
		} catch (ClassNotFoundException ex) {
			throw new ConfigurationException(message("m_class_not_found", parserClass), ex);
		}
		addAttributes(parameterInfo, attr);
		initProperty(parameterInfo.getPropertyInfoMap(), node.getChildNodes());
		return parameterInfo;
	}

	private void initProperty(PropertyInfoMap propertyMap, NodeList nlist) {
		for (int i = 0; i < nlist.getLength(); i ++) {
			Node child = nlist.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				PropertyInfo propertyInfo = getPropertyInfo(child);
				// Names must be unique within one parameter, so a non-null put result is rejected
				// rather than kept.
				if (propertyMap.put(propertyInfo.getName(), propertyInfo) != null) {
					throw new ConfigurationException(
							message("m_dup_property", propertyInfo.getName()));
				}
			}
		}
	}

	/**
	 * name is checked before any template is applied, so it is required on shortcut elements as
	 * well.
	 */
	private PropertyInfo getPropertyInfo(Node node) {
		NamedNodeMap attr = node.getAttributes();
		String name = getValue(attr, "name");
		if (name == null) {
			throw new ConfigurationException(message("m_null_property_name"));
		}
		PropertyInfo propertyInfo = new PropertyInfo(moduleInfo);
		initConfigurationInfo(propertyInfo, node, attr, "property");
		propertyInfo.setName(name);
		addAttributes(propertyInfo, attr);
		return propertyInfo;
	}

	/**
	 * Returns null both when the node has no attribute map and when the attribute is absent.
	 */
	private String getValue(NamedNodeMap attr, String name) {
		if (attr == null) {
			return null;
		}
		Node node = attr.getNamedItem(name);
		if (node != null) {
			return node.getNodeValue();
		}
		return null;
	}
	
	private String message(String key, Object ... args) {
		return messageResource.message(key, args);
	}
	
	/**
	 * An element whose tag differs from nodeName uses the tag as the template id: <myTarget/> in a
	 * result is read as a target based on template myTarget, while <target template="x"/> names it
	 * by attribute. A missing or unknown template leaves config untouched. Only the template
	 * section matching config's runtime type is copied.
	 */
	private void initConfigurationInfo(ConfigurationMap config, Node node,
			NamedNodeMap attr, String nodeName) {
		String template;
		if (!node.getNodeName().equals(nodeName)) {
			// shortcut node
			template = node.getNodeName();
		} else {
			template = getValue(attr, "template");
		}
		if (template == null) {
			return;
		}
		TemplateInfo templateInfo = templateInfoMap.get(template);
		if (templateInfo == null) {
			return;
		}
		if (config instanceof PropertyInfo) {
			config.putAll(templateInfo.getPropertyInfo());
		} else if (config instanceof TargetInfo) {
			config.putAll(templateInfo.getTargetInfo());
		} else if (config instanceof ResultInfo) {
			config.putAll(templateInfo.getResultInfo());
		} else if (config instanceof ParameterInfo) {
			config.putAll(templateInfo.getParameterInfo());
		} 
	}
}
