/*
 * Holds one set of settings as public fields, with getter and setter pairs; each setter only
 * replaces its own field, so nothing here marks the options dirty unless setDirty is called.
 */
package app.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Options implements Cloneable
{
	public List<Source> sources = new ArrayList<Source>();
	public List<Filter> filters = new ArrayList<Filter>();
	public RotationOptions rotationTracker = new RotationOptions();
	public MeshOptions mesh = new MeshOptions();
	public ViewportOptions viewport = new ViewportOptions();
	public ProjectionOptions projection = new ProjectionOptions();
	public ScalingOptions scaling = new ScalingOptions();
	public File outputFile;
	public boolean looping;
	public boolean dirty = false;
	/**
	 * Starts at -1, and no method here reads or writes it, so it changes only through direct
	 * access to the field.
	 */
	public long deadlineMs = -1;
	
	public MeshOptions getMesh() {
		return mesh;
	}
	public void setMesh(MeshOptions mesh) {
		this.mesh = mesh;
	}
	public void setViewport(ViewportOptions viewport) {
		this.viewport = viewport;
	}
	/**
	 * super.clone copies each field as it is, so a clone shares the same lists, option objects and
	 * File with the original, and adding to a shared list through either one shows in both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public void setProjection(ProjectionOptions projection) {
		this.projection = projection;
	}
	public void setScaling(ScalingOptions scaling) {
		this.scaling = scaling;
	}
	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}
	public void setLooping(boolean looping) {
		this.looping = looping;
	}
	public ViewportOptions getViewport() {
		return viewport;
	}
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	public ProjectionOptions getProjection() {
		return projection;
	}
	public ScalingOptions getScaling() {
		return scaling;
	}
	public File getOutputFile() {
		return outputFile;
	}
	public boolean getLooping() {
		return looping;
	}
	public boolean getDirty() {
		return dirty;
	}
}
