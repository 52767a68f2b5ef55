/*
 * Reflection helpers that read, look up, copy, clone and convert JavaBean properties. Two
 * mechanisms are mixed. The property-reading and descriptor lookups go through
 * java.beans.Introspector, so they see only getter/setter pairs, including inherited ones. The
 * name listing and the map conversions read declared fields directly, so they see private fields
 * but not inherited ones. Map conversions match names case-insensitively by default, and
 * getMapFromBean lowercases keys when ignoring case. Checked reflection exceptions are rethrown
 * wrapped in FrameException.
 */
package com.ralvazo.frame.common.util;

import com.ralvazo.frame.common.exception.FrameException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.BeanUtils;

@Deprecated
public class BeanUtil {

	/**
	 * The array is sized for all descriptors and then trimmed to the readable ones. For a bean
	 * with getName/setName plus only setSecret, the descriptors are class, name and secret, so
	 * count ends at 2 and the result holds class and name. Introspector reports the class property
	 * from getClass.
	 */
	public static Property[] getBeanProperties(Object bean) throws FrameException {
		try {
			if (bean == null)
				return null;
			PropertyDescriptor[] propertyDescriptors = getBeanPropertyDescriptors(bean.getClass());

			Property[] propertyArray = new Property[propertyDescriptors.length];
			int count = 0;
			for (int i = 0; i < propertyDescriptors.length; i++) {
				PropertyDescriptor propDesc = propertyDescriptors[i];
				// A write-only property has no value to read and is left out.
				if (propDesc.getReadMethod() == null)
					continue;
				Property property = new Property();
				property.setPropertyDescriptor(propDesc);
				property.setPropertyValue(propDesc.getReadMethod().invoke(bean));
				propertyArray[count++] = property;
			}
			return Arrays.copyOf(propertyArray, count);
		} catch (IllegalArgumentException e) {
			throw new FrameException(e);
		} catch (IllegalAccessException e) {
			throw new FrameException(e);
		} catch (InvocationTargetException e) {
			throw new FrameException(e);
		}
	}

	/**
	 * A null class gives null instead of an exception, so callers that iterate the result must
	 * handle null.
	 */
	public static PropertyDescriptor[] getBeanPropertyDescriptors(Class<?> pclass) throws FrameException {
		try {
			if (pclass == null)
				return null;
			BeanInfo beanInfo = Introspector.getBeanInfo(pclass);
			return beanInfo.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new FrameException(e);
		}
	}

	/**
	 * Lists declared fields instead of bean properties, so a private field without accessors is
	 * included and inherited fields are not. A class with no fields gives an empty array.
	 */
	public static String[] getBeanPropertyNames(Class<?> pclass) throws FrameException {
		if (pclass == null)
			return null;
		Field[] propertyField = pclass.getDeclaredFields();
		int count = 0;
		if (propertyField != null && propertyField.length > 0)
			count = propertyField.length;
		String[] returnArray = new String[count];
		for (int i = 0; i < count; i++)
			returnArray[i] = propertyField[i].getName();
		return returnArray;
	}

	public static Property getBeanProperty(Object bean, String propName) throws FrameException {
		return getBeanProperty(bean, propName, true);
	}

	/**
	 * Returns the first readable descriptor whose name matches, in Introspector order. Unlike
	 * getBeanPropertyDescriptor, a miss throws instead of returning null.
	 */
	public static Property getBeanProperty(Object bean, String propName, boolean ignoreCase) throws FrameException {
		try {
			if (bean == null)
				throw new FrameException("参数[bean]不能为空！");
			if (propName == null)
				throw new FrameException("参数[propName]不能为空！");

			PropertyDescriptor[] propArray = getBeanPropertyDescriptors(bean.getClass());
			for (PropertyDescriptor propDesc : propArray) {
				// A write-only property has no value to read, so its name finds no match.
				if (propDesc.getReadMethod() == null)
					continue;
				String tempName = propDesc.getName();
				if (ignoreCase) {
					if (propName.equalsIgnoreCase(tempName)) {
						return new Property(propDesc, propDesc.getReadMethod().invoke(bean));
					}
				} else {
					if (propName.equals(tempName)) {
						return new Property(propDesc, propDesc.getReadMethod().invoke(bean));
					}
				}
			}
			// Reached when no readable property matches propName, including when the only match is
			// write-only.
			throw new FrameException("方法执行出错！");
		} catch (IllegalArgumentException e) {
			throw new FrameException(e);
		} catch (IllegalAccessException e) {
			throw new FrameException(e);
		} catch (InvocationTargetException e) {
			throw new FrameException(e);
		}
	}

	public static PropertyDescriptor getBeanPropertyDescriptor(Class<?> pclass, String propName) throws FrameException {
		return getBeanPropertyDescriptor(pclass, propName, true);
	}

	/**
	 * Unlike getBeanProperty, write-only properties can match here, and no match returns null.
	 */
	public static PropertyDescriptor getBeanPropertyDescriptor(Class<?> pclass, String propName, boolean ignoreCase) throws FrameException {
		if (pclass == null)
			throw new FrameException("参数[pclass]不能为空！");
		if (propName == null)
			throw new FrameException("参数[propName]不能为空！");

		PropertyDescriptor[] propDescArray = getBeanPropertyDescriptors(pclass);
		for (PropertyDescriptor prop : propDescArray) {
			String tempName = prop.getName();
			if (ignoreCase) {
				if (propName.equalsIgnoreCase(tempName)) {
					return prop;
				}
			} else {
				if (propName.equals(tempName)) {
					return prop;
				}
			}
		}
		return null;
	}

	public static void copyProperties(Object target, Object source) {
		// Spring's BeanUtils takes (source, target)
		BeanUtils.copyProperties(source, target);
	}

	/**
	 * The copy is made by calling the list's own runtime class's no-argument constructor. A list
	 * type without an accessible one, such as the list from Arrays.asList, fails with
	 * FrameException. Elements are cloned one by one and keep their order; null elements stay
	 * null.
	 */
	public static <T extends Cloneable> List<T> cloneList(List<T> list) throws FrameException {
		if (list == null)
			return null;
		@SuppressWarnings("unchecked")
		Class<List<T>> listClass = (Class<List<T>>) list.getClass();
		List<T> copyList;
		try {
			copyList = listClass.newInstance();
		} catch (InstantiationException e) {
			throw new FrameException(e);
		} catch (IllegalAccessException e) {
			throw new FrameException(e);
		}
		for (T obj : list) {
			copyList.add(cloneBean(obj));
		}
		return copyList;
	}

	public static <T extends Cloneable> T cloneBean(T obj) throws FrameException {
		T result = null;
		if (obj == null)
			return null;
		try {
			// getMethod finds only public methods and Object.clone is protected, so implementing
			// Cloneable is not enough. The class must declare a public clone, or
			// NoSuchMethodException is wrapped and thrown.
			Method cloneMethod = obj.getClass().getMethod("clone");
			result = (T) cloneMethod.invoke(obj);
		} catch (SecurityException e) {
			throw new FrameException(e);
		} catch (NoSuchMethodException e) {
			throw new FrameException(e);
		} catch (IllegalArgumentException e) {
			throw new FrameException(e);
		} catch (IllegalAccessException e) {
			throw new FrameException(e);
		} catch (InvocationTargetException e) {
			throw new FrameException(e);
		}
		return result;
	}

	public static <T> T getBeanFromMap(Map<String, ?> map, Class<T> pclass) throws FrameException {
		return getBeanFromMap(map, pclass, true);
	}

	/**
	 * An instance is created and each declared field is set from the map entry whose key matches
	 * the field name; fields without a key keep their initial values. A null map returns null and
	 * a null class throws. A class with no declared fields returns null even though an instance
	 * was built. A value of the wrong type for its field surfaces as a FrameException.
	 */
	public static <T> T getBeanFromMap(Map<String, ?> map, Class<T> pclass, boolean ignoreCase) throws FrameException {
		String[] mapKeyArray = new String[] {};
		try {
			if (pclass == null)
				throw new FrameException("传入参数[pclass]为空！");
			if (map == null)
				return null;

			T returnBean = pclass.newInstance();
			// The empty array passed in is too small, so toArray returns a new array holding every
			// key.
			mapKeyArray = map.keySet().toArray(mapKeyArray);
			Field[] propertyField = pclass.getDeclaredFields();
			if (propertyField == null || propertyField.length == 0)
				return null;

			for (Field field : propertyField) {
				field.setAccessible(true);
				int find;
				if (ignoreCase) {
					find = ArrayUtil.findStringIgnoreCase(mapKeyArray, field.getName());
				} else {
					find = ArrayUtils.indexOf(mapKeyArray, field.getName());
				}

				if (find >= 0) {
					// The value is read using the map's own key spelling. With ignoreCase, a key
					// "USERNAME" fills a field named userName.
					field.set(returnBean, map.get(mapKeyArray[find]));
				}
			}
			return returnBean;
		} catch (InstantiationException e) {
			throw new FrameException(e);
		} catch (IllegalAccessException e) {
			throw new FrameException(e);
		} catch (IllegalArgumentException e) {
			throw new FrameException(e);
		}
	}

	public static <T> List<T> getBeanListFromMap(List<HashMap<String, Object>> mapList, Class<T> pclass) throws FrameException {
		return getBeanListFromMap(mapList, pclass, true);
	}

	/**
	 * Maps are converted in list order into a list of the same size. A null mapList returns null,
	 * and any map that converts to null adds a null element.
	 */
	public static <T> List<T> getBeanListFromMap(List<HashMap<String, Object>> mapList, Class<T> pclass, boolean ignoreCase) throws FrameException {
		List<T> list = null;
		if (pclass == null) {
			throw new FrameException("传入参数[pclass]为空！");
		}
		if (mapList == null) {
			return list;
		}
		list = new ArrayList<T>(mapList.size());
		for (HashMap<String, ?> map : mapList) {
			list.add(getBeanFromMap(map, pclass, ignoreCase));
		}
		return list;
	}

	public static HashMap<String, Object> getMapFromBean(Object bean) throws FrameException {
		return getMapFromBean(bean, true);
	}

	public static void main(String[] args) throws FrameException, ClassNotFoundException {
		System.out.println(BeanUtil.getBeanProperty(new A(), "b").getPropertyClass().getName());
		System.out.println(java.sql.Date.class.isAssignableFrom(Date.class));
	}

	/**
	 * Every declared field is read, private ones included, through setAccessible. With ignoreCase
	 * the keys are lowercased, so two fields differing only in case share one key and the one read
	 * later wins. A class with no declared fields returns null, not an empty map.
	 */
	public static HashMap<String, Object> getMapFromBean(Object bean, boolean ignoreCase) throws FrameException {
		try {
			if (bean == null)
				return null;
			Field[] propertyField = bean.getClass().getDeclaredFields();
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			if (propertyField == null || propertyField.length == 0)
				return null;

			for (Field field : propertyField) {
				field.setAccessible(true);
				String propertyName = field.getName();
				Object propertyValue = field.get(bean);
				if (ignoreCase)
					returnMap.put(propertyName.toLowerCase(), propertyValue);
				else
					returnMap.put(propertyName, propertyValue);
			}
			return returnMap;
		} catch (IllegalArgumentException e) {
			throw new FrameException(e);
		} catch (IllegalAccessException e) {
			throw new FrameException(e);
		}
	}

	/**
	 * Pairs a property descriptor with the value read from a bean. The setters are protected, so
	 * code outside the package and outside subclasses fills a Property only through the
	 * two-argument constructor. getPropertyClass and getPropertyName both read the descriptor, so
	 * they need it to have been set.
	 */
	public static class Property {

		private PropertyDescriptor propertyDescriptor;
		private Object propertyValue;

		public Property() {
			super();
		}

		public Property(PropertyDescriptor propertyDescriptor, Object propertyValue) {
			super();
			this.propertyDescriptor = propertyDescriptor;
			this.propertyValue = propertyValue;
		}

		public PropertyDescriptor getPropertyDescriptor() {
			return propertyDescriptor;
		}

		protected void setPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
			this.propertyDescriptor = propertyDescriptor;
		}

		public Object getPropertyValue() {
			return propertyValue;
		}

		protected void setPropertyValue(Object propertyValue) {
			this.propertyValue = propertyValue;
		}

		public Class<?> getPropertyClass() {
			return propertyDescriptor.getPropertyType();
		}

		public String getPropertyName() {
			return propertyDescriptor.getName();
		}

	}
}
