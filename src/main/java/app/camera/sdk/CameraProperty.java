/*
 * Reads and writes camera properties through one stored handle, with no other state, so every call
 * queries again. Methods that take a propertyId pass the handle and the id; the rest pass only the
 * handle. Ints and booleans come back unchanged. Other results are converted by Converters into
 * List<Integer>, List<String>, a PropertyItem or a List<PropertyItem>.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraProperty;

import java.util.List;

import app.core.Converters;
import app.log.AppLog;
import app.camera.api.PropertyApi;
import app.camera.data.PropertyItem;

public class CameraProperty implements PropertyApi {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	private int	handle;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	public CameraProperty(int cameraHandle) {
		// The constructor parameter is named cameraHandle. It is stored unchanged and used as the
		// first argument of every call.
		this.handle = cameraHandle;
	}


	// -------------------------------------------------------------------------
	// COMMANDS
	// -------------------------------------------------------------------------
	@Override
	public boolean setPropertyValue(int propertyId, int value) {
		// This writes an int value. The boolean from JCameraProperty.F is returned unchanged.
		return JCameraProperty.F(handle, propertyId, value);
	}

	@Override
	public boolean setStringProperty(int propertyId, String value) {
		// This is the string counterpart of setPropertyValue and goes through JCameraProperty.H
		// instead.
		return JCameraProperty.H(handle, propertyId, value);
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	@Override
	public int getRevision()
	{
		return JCameraProperty.f(handle);
	}

	@Override
	public int getCount()
	{
		return JCameraProperty.a(handle);
	}

	@Override
	public int getFlags() {
		return JCameraProperty.k(handle);
	}

	@Override
	public List<Integer> getAvailableSizes() {
		// The result of JCameraProperty.x is converted to a List<Integer> for callers.
		return Converters.toIntegerList(JCameraProperty.x(handle));
	}

	@Override
	public List<Integer> getSupportedLevels() {
		return Converters.toIntegerList(JCameraProperty.p(handle));
	}

	@Override
	public int getDisplayMode() {
		return JCameraProperty.c(handle);
	}

	@Override
	public List<Integer> getAllowedValues() {
		return Converters.toIntegerList(JCameraProperty.A(handle));
	}

	@Override
	public boolean isPropertyAvailable(int propertyId) {
		// The per-property boolean queries all follow this shape: the handle plus the id, with the
		// result returned unchanged.
		return JCameraProperty.C(handle, propertyId);
	}

	@Override
	public List<String> getLabels() {
		// String results go through toStringList instead of toIntegerList.
		return Converters.toStringList(JCameraProperty.z(handle));
	}

	@Override
	public int getLength() {
		return JCameraProperty.m(handle);
	}

	@Override
	public boolean isEnabled(int propertyId) {
		return JCameraProperty.D(handle, propertyId);
	}

	@Override
	public int getCurrentMode() {
		return JCameraProperty.l(handle);
	}

	@Override
	public int getMaxValue() {
		return JCameraProperty.o(handle);
	}

	@Override
	public boolean isVisible(int propertyId) {
		return JCameraProperty.E(handle, propertyId);
	}

	@Override
	public List<Integer> getValueList() {
		return Converters.toIntegerList(JCameraProperty.u(handle));
	}

	@Override
	public boolean isLocked(int propertyId) {
		return JCameraProperty.K(handle, propertyId);
	}

	@Override
	public List<Integer> getFrameRates() {
		return Converters.toIntegerList(JCameraProperty.r(handle));
	}

	@Override
	public int getDefaultValue() {
		return JCameraProperty.j(handle);
	}

	@Override
	public List<Integer> getOptionList() {
		return Converters.toIntegerList(JCameraProperty.s(handle));
	}

	@Override
	public int getIndex() {
		return JCameraProperty.i(handle);
	}

	@Override
	public boolean isSupportedValue(int propertyId) {
		return JCameraProperty.I(handle, propertyId);
	}

	@Override
	public int getPresetCount() {
		return JCameraProperty.b(handle);
	}

	@Override
	public boolean isActive(int propertyId) {
		return JCameraProperty.J(handle, propertyId);
	}

	@Override
	public List<Integer> getOptionsFor(int propertyId) {
		// This is the only list query that also takes a propertyId.
		return Converters.toIntegerList(JCameraProperty.v(handle, propertyId));
	}

	@Override
	public PropertyItem getCurrentItem() {
		// A single result is converted to one PropertyItem by toPropertyItem.
		return Converters.toPropertyItem(JCameraProperty.g(handle));
	}

	@Override
	public List<PropertyItem> getItemList() {
		// A list result is converted by toPropertyItemList into a List<PropertyItem>.
		return Converters.toPropertyItemList(JCameraProperty.w(handle));
	}

	@Override
	public List<Integer> getPropertyIds() {
		return Converters.toIntegerList(JCameraProperty.q(handle));
	}

	@Override
	public int getMinValue() {
		return JCameraProperty.d(handle);
	}

	@Override
	public int getPropertyValue(int propertyId) {
		// A trace line with the tag __flow_debug__ and the requested id is logged before every
		// read.
		AppLog.logTrace("__flow_debug__","getCurrentPropertyValue In + "+propertyId);
		return JCameraProperty.e(handle, propertyId);
	}

	@Override
	public int getStep() {
		return JCameraProperty.n(handle);
	}

	@Override
	public List<String> getStringValues() {
		return Converters.toStringList(JCameraProperty.t(handle));
	}

	@Override
	public boolean isEditable(int propertyId) {
		return JCameraProperty.L(handle, propertyId);
	}

	@Override
	public List<Integer> getSupportedModes() {
		return Converters.toIntegerList(JCameraProperty.y(handle));
	}

	@Override
	public boolean isAvailable(int propertyId) {
		return JCameraProperty.G(handle, propertyId);
	}

	@Override
	public boolean isSettableValue(int propertyId) {
		return JCameraProperty.B(handle, propertyId);
	}

	@Override
	public String getDisplayName(int propertyId) {
		// This is the only String-returning query. Its result is returned without conversion.
		return JCameraProperty.h(handle, propertyId);
	}
}
