package nga.servlet.dsp.parser;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.config.ModuleInfo;
import nga.servlet.config.PropertyInfo;

/**
 * A class for transferring information between
 * {@link DefaultParameterParser} and 
 * {@link PropertyValueParser}.
 */
public class PropertyValue {
	private ServiceInfo serviceInfo;
	private String name;
	private String value;
	private PropertyInfo propertyInfo;
	private Object object;

	public PropertyValue(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	/**
	 * One instance is reused for every parameter of a request. Only serviceInfo stays the same
	 * across calls.
	 */
	public void setup
	(String name, String value, PropertyInfo propertyInfo, Object object) {
		this.name = name;
		this.value = value;
		this.propertyInfo = propertyInfo;
		this.object = object;
	}

	/**
	 * Gets a value of the <code>name</code> attribute of HTTP parameter.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets a value of the HTTP parameter.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Gets an instance of {@link nga.servlet.config.PropertyInfo} for properties 
	 * configured in metadata. For other properties, an instance holding only
	 * the parameter name and the module info is returned.
	 */
	public PropertyInfo getPropertyInfo() {
		return propertyInfo;
	}

	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public ErrorInfo getErrorInfo() {
		return serviceInfo.getErrorInfo();
	}

	/**
	 * Comes from the request info, not from the property info.
	 */
	public ModuleInfo getModuleInfo() {
		return serviceInfo.getRequestInfo().getModuleInfo();
	}

	/**
	 * Gets the object of the property to update.
	 * Before parsing, this is the current value of the property if its type
	 * is a descendant of UpdatableByText, and null otherwise.
	 * <p>
	 * {@link PropertyValueParser}s set the parsed value with
	 * <code>setObject</code>; the result of <code>getObject</code> is then
	 * set to the property.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * This value is passed to the setter or stored in the array or List element, and recorded in
	 * the history if one is configured.
	 */
	public void setObject(Object object) {
		this.object = object;
	}
}
