/*
 * Parses [command]-[name],[params] into a resource name and URL parameter text; execute copies
 * those parameters onto the named resource in the dynamic bitmap manager and saves it. A handler
 * built for RAF also registers a blank resource for an unknown name during parse, so execute can
 * fill it. Other handlers only update resources that already exist. Doubled percent signs survive
 * as literal percent signs by way of a placeholder.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.info.Resource;

/**
 * Generic resource command handler<br>
 * Syntax:<br>
 * [command]-[resource name],[url parameters]
 * 
 */
public class ResourceCommandHandler implements CommandHandler {

	/**
	 * URL parameters
	 */
	protected String urlParams;

	/**
	 * True if used from RAF command
	 */
	protected boolean isRAF = false;

	/**
	 * Resource name
	 */
	protected String resourceName;

	public ResourceCommandHandler() {
	}

	/**
	 * Passing true makes parse create missing resources.
	 */
	public ResourceCommandHandler(boolean isRaf) {
		this.isRAF = isRaf;
	}

	/**
	 * Fill resource
	 * 
	 * @param resource
	 */
	protected void fillResourceWithUrl(Resource resource) {
		if (resource != null) {
			if (urlParams != null) {
				// Parameters are split on single percent signs, and each piece starts with a
				// one-letter key: "Hcam.local%Fimg.jpg" sets the host and the file.
				String[] params = urlParams.split("%");
				if (params != null) {
					for (String param : params) {
						if (param.length() >= 1) {
							char key = param.charAt(0);
							String value = param.substring(1).replaceAll(PERCENT_PLACEHOLDER, "%");
							// Empty pieces and unknown keys are skipped.
							switch (key) {
							case 'H':
								resource.host = value;
								break;
							case 'F':
								resource.file = value;
								break;
							case 'P':
								// Protocol 1 means ftp; any other value, including an empty one,
								// gives http.
								if (value.trim().equals("1"))
									resource.protocol = "ftp";
								else
									resource.protocol = "http";
								break;
							case 'A':
								resource.path = value;
								break;
							case 'U':
								resource.user = value;
								break;
							case 'S':
								resource.password = value;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Serves as both a replacement and a regex. As a replacement its backslashes drop out and it
	 * inserts {|TPCONTROL_TPC|}; as a regex it matches that same text.
	 */
	private static final String PERCENT_PLACEHOLDER = "\\{\\|TPCONTROL_TPC\\|\\}";

	@Override
	public void parse(final String command, final short port, final Tp4Fragment tp4Fragment) {
		String commandData = command;

		urlParams = null;
		resourceName = null;

		// Skip command prefix
		int index = commandData.indexOf('-') + 1;
		// Without a dash, or with the dash at the very end, the whole command is kept as the data.
		if (index > 0 && index < commandData.length()) {
			commandData = commandData.substring(index);
		}

		if (!TextUtils.isEmpty(commandData)) {
			index = commandData.indexOf(',');
			if (index == -1) {
				commandData = commandData.trim();
				if (!TextUtils.isEmpty(commandData)) {
					resourceName = commandData;
				}
			} else {
				resourceName = commandData.substring(0, index).trim();
				// At least one character must follow the comma: "RSR-cam,5" keeps "5".
				if (!TextUtils.isEmpty(resourceName) && index < commandData.length() - 1) {
					urlParams = commandData.substring(index + 1).trim();
					// Doubled percent signs are hidden before the split on %, so "F50%%.jpg"
					// yields the file name "50%.jpg".
					urlParams = urlParams.replaceAll("%%", PERCENT_PLACEHOLDER);
				}
			}

			// For RAF, an unknown name gets a blank Resource so that execute fills it instead of
			// skipping it.
			if (isRAF) {
				Resource resource = tp4Fragment.dynamicBitmapManager.getResource(resourceName);
				if (resource == null) {
					Resource newResource = new Resource();
					newResource.name = resourceName;
					tp4Fragment.dynamicBitmapManager.putResource(newResource);
				}
			}
		}
	}

	@Override
	public void execute(Tp4Fragment tp4Fragment) {
		// Both the name and the parameters are required; a bare name leaves the resource
		// untouched.
		if (resourceName != null && urlParams != null) {
			Resource resource = tp4Fragment.dynamicBitmapManager.getResource(resourceName);
			if (resource != null) {
				fillResourceWithUrl(resource);
				tp4Fragment.dynamicBitmapManager.addOrUpdateResource(resource);
			}
		}

	}
}
