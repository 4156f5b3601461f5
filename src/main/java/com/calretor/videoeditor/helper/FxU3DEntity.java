package com.calretor.videoeditor.helper;

import java.io.Serializable;

/**
 * A 3D effect laid over part of a project's video (MediaDatabase.getFxU3DEntityList()). The
 * editors only ask whether a project has any.
 */
public class FxU3DEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
