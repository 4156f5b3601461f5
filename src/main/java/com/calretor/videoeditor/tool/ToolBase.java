package com.calretor.videoeditor.tool;

/**
 * The callback slot of the reorderable emoji grids. The grids give it an empty implementation
 * and nothing calls it, so it declares nothing.
 */
public interface ToolBase {
}
