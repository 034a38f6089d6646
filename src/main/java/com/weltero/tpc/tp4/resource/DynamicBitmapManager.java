package com.weltero.tpc.tp4.resource;

import android.content.Context;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.info.Icon;
import com.weltero.tpc.tp4.model.info.Resource;
import com.weltero.tpc.tp4.model.listeners.DynamicsListener;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps one download task per dynamic resource name while at least one registered model observes
 * that name, and asks those models to redraw when an image arrives. Tasks are keyed by resource
 * name, so a name never has two running tasks.
 */
public final class DynamicBitmapManager implements Manager, DynamicsListener, DownloadImageTask.ResultListener {

    private final Tp4Project tp4Project;
    /* Map used for indexing currently downloading images */
    private final TreeMap<String, DownloadImageTask> downloadTaskRegistry;
    /* Map used for indexing dynamic images and their observer views */
    private final TreeMap<String, HashSet<BaseModel>> observersRegistry;
    private final ResourceManager resourceManager;

    public DynamicBitmapManager(ResourceManager resourceManager, Tp4Project tp4Project) {
        this.resourceManager = resourceManager;
        this.tp4Project = tp4Project;
        downloadTaskRegistry = new TreeMap<>();
        observersRegistry = new TreeMap<>();
    }

    /**
     * Always stores the resource, but can only start or restart a download when the name already
     * existed. A brand new name starts nothing until a model observes it.
     */
    public void addOrUpdateResource(Resource newResource) {
        // Must be read before the put below, otherwise every call would look like an update.
        boolean updating = tp4Project.resources.containsKey(newResource.name);
        /* Update resource */
        tp4Project.resources.put(newResource.name, newResource);
        /* If referenced resource is dynamic variable and was updated, potentially restart actual downloads */
        if (updating) {
            /* If retrieving dynamic image, check if url is same or changed */
            DownloadImageTask task = downloadTaskRegistry.get(newResource.name);
            // A running task is restarted only when hasChanged reports a difference, so sending an
            // identical resource again keeps the current download going.
            if (task != null) {
                /* Url has changed disregard old one and restart */
                if (task.hasChanged(newResource)) {
                    /* Remove old */
                    removeDownloadTask(newResource.name);
                    /* Add new task */
                    addDownloadTask(newResource);
                }
            } else {
                /* Resource is not currently being downloaded */
                HashSet<BaseModel> buttonModels = observersRegistry.get(newResource.name);
                if (buttonModels != null && !buttonModels.isEmpty()) {
                    /* Resource is observed by at least one view, download it */
                    addDownloadTask(newResource);
                }
            }
        }
    }

    /** Add new download task */
    private void addDownloadTask(Resource resource) {
        // Keeps at most one task per name; a caller that wants a restart must remove the old task
        // first.
        if (!downloadTaskRegistry.containsKey(resource.name)){
            DownloadImageTask task = new DownloadImageTask(resource, this);
            /* Start new task */
            task.start();
            /* Register task */
            downloadTaskRegistry.put(resource.name, task);
        }
    }

    /**
     * Forces dynamic resource to reattempt its download
     */
    public void forceRefresh(String name) {
        // A known resource is fetched again, also a single image whose task was dropped once it
        // loaded. An unknown name is ignored.
        Resource resource = tp4Project.resources.get(name);
        if (resource != null && resource.name != null) {
            removeDownloadTask(name);
            addDownloadTask(resource);
        }
    }

    public Resource getResource(String name) {
        return tp4Project.resources.get(name);
    }

    public void putResource(Resource resource) {
        tp4Project.resources.put(resource.name, resource);
    }

    /**
     * Register button to dynamic manager and activate it if necessary
     *
     * @param baseModel to be registered
     */
    public void register(BaseModel baseModel) {
        baseModel.addDynamicsListener(this);
        // Bar graph buttons can show any of their states, so every state is observed; other models
        // observe only their current state.
        if (baseModel instanceof ButtonModel && ((ButtonModel) baseModel).getButtonType() == ButtonType.BARGRAPH) {
            /* If this is a bar button, go through all states and try to register observers */
            for (int i = 0; i < baseModel.getStateCount(); i++) {
                StateModel state = baseModel.getState(i);
                addObserverFromState(state, baseModel);
            }
        } else {
            /* Add standard button, whose current state is importnat */
            addObserverFromState(baseModel.getCurrentState(), baseModel);
        }

    }

    /**
     * Allow initial scan of dynamic state
     *
     * @param state state to be scanned for dynamic variable
     * @param ownerButton owner button of the state in question
     */
    private void addObserverFromState(StateModel state, BaseModel ownerButton) {
        // A state can reference dynamic resources twice, through its bitmap and its icon slot.
        // Each is observed on its own, and the observer set ignores a model added twice.
        if (state.isBitmapDynamic()) {
            /* Check if referenced variable is in resources */
            Resource res = tp4Project.resources.get(state.getBitmapName());
            if (res != null) {
                addObserver(res.name, ownerButton);
            }
        }
        Icon icon = tp4Project.icons.get(state.getIconSlot());
        /* Add observer if necessary */
        if (icon != null && icon.isDynamic) {
            /* Check if referenced variable is in resources */
            Resource res = tp4Project.resources.get(icon.name);
            if (res != null) {
                addObserver(res.name, ownerButton);
            }
        }
    }

    /**
     * Used to register observers to dynamic resources
     *
     * @param name        unique name of resource
     * @param ownerButton owning button
     */
    private void addObserver(String name, BaseModel ownerButton) {
        // Names without a resource are ignored, so nothing is downloaded for a name the project
        // does not define. Observing a name also starts its download if none is running.
        Resource resource = tp4Project.resources.get(name);
        if (resource != null) {
            HashSet<BaseModel> dynamicObservers = observersRegistry.get(name);
            if (dynamicObservers == null) {
                /* No observers collection created yet */
                dynamicObservers = new HashSet<>();
                dynamicObservers.add(ownerButton);
                observersRegistry.put(name, dynamicObservers);
            } else {
                dynamicObservers.add(ownerButton);
            }
            addDownloadTask(resource);
        }
    }

    /**
     * Unregister button from dynamic manager and deactivate it if necessary
     *
     * @param baseModel to be registered
     */
    public void unregister(BaseModel baseModel) {
        baseModel.removeDynamicsListener(this);
        if (baseModel instanceof ButtonModel && ((ButtonModel) baseModel).getButtonType() == ButtonType.BARGRAPH) {
            /* If this is a bar button, go through all states and try to remove observers */
            for (int i = 0; i < baseModel.getStateCount(); i++) {
                StateModel state = baseModel.getState(i);
                removeObserverFromState(state, baseModel);
            }
        } else {
            /* Remove standard button, whose current state is importnat */
            removeObserverFromState(baseModel.getCurrentState(), baseModel);
        }
    }

    /**
     * Allow callback on state change for a button
     *
     * @param state       state to be scanned for dynamic variable
     * @param ownerButton owner button of the state in question
     */
    private void removeObserverFromState(StateModel state, BaseModel ownerButton) {
        if (state.isBitmapDynamic()) {
            /* Check if referenced variable is in resources */
            Resource res = tp4Project.resources.get(state.getBitmapName());
            if (res != null) {
                removeObserver(res.name, ownerButton);
            }
        }
        Icon icon = tp4Project.icons.get(state.getIconSlot());
        /* Remove observer if necessary */
        if (icon != null && icon.isDynamic) {
            /* Check if referenced variable is in resources */
            Resource res = tp4Project.resources.get(icon.name);
            if (res != null) {
                removeObserver(res.name, ownerButton);
            }
        }
    }

    /**
     * The download is cancelled once the last observer leaves, and also when the name has no
     * observer set at all.
     */
    private void removeObserver(String name, BaseModel buttonModel) {
        HashSet<BaseModel> observers = observersRegistry.get(name);
        if (observers != null) {
            observers.remove(buttonModel);
        }
        if (observers == null || observers.isEmpty()) {
            removeDownloadTask(name);
        }
    }

    /**
     * Stop & remove download task
     *
     * @param name registry key
     */
    private void removeDownloadTask(String name) {
        // Cancels before removing, so no task keeps running after it leaves the registry. An
        // unknown name does nothing.
        DownloadImageTask task = downloadTaskRegistry.get(name);
        if (task != null) {
            /* Cancel old task on old resource */
            task.cancel();
            downloadTaskRegistry.remove(name);
        }
    }

    /* DynamicsListener implementation */

    @Override
    public void onDynamicShowing(BaseModel baseModel, String dynamicFileName) {
        // A null name means there is nothing to observe.
        if (dynamicFileName != null) {
            addObserver(dynamicFileName, baseModel);
        }
    }

    @Override
    public void onDynamicHiding(BaseModel baseModel, String dynamicFileName) {
        if (dynamicFileName != null) {
            removeObserver(dynamicFileName, baseModel);
        }
    }

    /**
     * Removal runs before adding. If both slots name the same resource and this model is its only
     * observer, the download is cancelled and then started again.
     */
    @Override
    public void onIconChange(BaseModel baseModel, int iconSlotPrevious, int iconSlotNext) {
        /* Update observered icon */
        Icon icon = tp4Project.icons.get(iconSlotPrevious);
        /* Remove observer if necessary */
        if (icon != null && icon.isDynamic) {
            removeObserver(icon.name, baseModel);
        }
        icon = tp4Project.icons.get(iconSlotNext);
        /* Add observer if necessary */
        if (icon != null && icon.isDynamic) {
            addObserver(icon.name, baseModel);
        }
    }

    /**
     * Registry changes and observer notifications run inside the posted runnable, so they happen
     * on the handler's thread rather than the caller's.
     */
    @Override
    public void onImageDownloadFinish(final String resourceName, final boolean isSingleImage) {
            /* When new image is downloaded it is necessary to invalidate view where is shown. Since this is uncertain by
            all observers execute this on GUI thread and invalidate them all */
            Application.getHandler().post(new Runnable() {
                // If the shader cannot be preloaded, nothing happens: the task stays registered
                // and no observer is notified. A single image task is dropped after its image;
                // other tasks stay registered and may report again.
                @Override
                public void run() {
                    /* First preload shader */
                    if (resourceManager.preloadDynamicShader(resourceName)) {
                        /* Remove task if this was single image */
                        if (isSingleImage) {
                            DownloadImageTask task = downloadTaskRegistry.get(resourceName);
                            if (task != null) {
                                task.cancel();
                            }
                            downloadTaskRegistry.remove(resourceName);
                        }
                        /* Enumerate through all observers of this resource */
                        HashSet<BaseModel> buttonModels = observersRegistry.get(resourceName);
                        if (buttonModels != null) {
                            for (BaseModel model : buttonModels) {
                                model.fireViewChanged();
                            }
                        }
                    }
                }
            });


    }

    @Override
    public void start(Context context) {

    }

    /**
     * Cancels every running task; observer registrations are kept.
     */
    @Override
    public void stop() {
        if (downloadTaskRegistry != null && !downloadTaskRegistry.isEmpty()) {
            /* Iterate over a copy, since removing tasks modifies the registry */
            Set<String> keys = new HashSet<>(downloadTaskRegistry.keySet());
            for (String key : keys) {
                removeDownloadTask(key);
            }
        }
    }
}
