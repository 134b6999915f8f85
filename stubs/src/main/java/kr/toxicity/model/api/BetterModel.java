// Stand-in for BetterModel's API: models are plugins/BetterModel/models/<name>.bbmodel files.
package kr.toxicity.model.api;

import java.io.File;
import java.util.Optional;

import kr.toxicity.model.api.data.renderer.ModelRenderer;
import org.bukkit.Bukkit;

public final class BetterModel {
    private BetterModel() {}

    public static Optional<ModelRenderer> model(String name) {
        // Checks only for the file; BetterModel looks up loaded models.
        File f = new File(Bukkit.getServer().getWorldContainer(), "plugins/BetterModel/models/" + name + ".bbmodel");
        return f.isFile() ? Optional.of(new ModelRenderer(name)) : Optional.empty();
    }
}
