package com.priledor.videoeditor.tool;

import com.calretor.videoeditor.tool.Logger;

/**
 * The log under the name the priledor screens use: {@link Logger}.
 */
public class DebugLog extends Logger {
}
