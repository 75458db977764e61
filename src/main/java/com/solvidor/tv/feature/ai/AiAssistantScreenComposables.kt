/*
 * Holds the fixed Compose fragments of the AI assistant screen as lambda values on one object, so
 * layout code can pass them straight into slots instead of building them inline. Each lambda's
 * receiver decides where it fits: LazyItemScope ones are list items, RowScope ones suit Row-based
 * slots such as button contents, the ColumnScope one fills a column container, and receiverless
 * ones suit text-field and icon slots. Every lambda is stateless, and its Arabic copy is
 * hard-coded here.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle

/**
 * The lambdas are created once, when the object is first accessed, and the same instances are then
 * reused on every recomposition.
 */
internal object AiAssistantScreenComposables {
  /**
   * Heads the nearby-suggestions section. Its subtitle says that section stays apart from the main
   * results so films and series do not mix.
   */
  val nearbyResultsTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(
        title = "اقتراحات قريبة",
        subtitle = "منفصلة عن النتائج الأساسية حتى لا تختلط الأفلام بالمسلسلات.",
    )
  }

  /**
   * The copy tells the user that the assistant does not invent titles missing from the app's
   * content, and suggests a shorter description or another genre.
   */
  val noResultsCard: @Composable LazyItemScope.() -> Unit = {
    ScreenStateCard(
        title = "لا توجد نتائج من محتوى التطبيق",
        subtitle = "المساعد لا يخترع عناوين غير موجودة. جرّب وصفاً أقصر أو نوعاً مختلفاً.",
    )
  }

  /**
   * Asks for a genre and lists sample genres the user can type.
   */
  val genreGuidePromptCard: @Composable LazyItemScope.() -> Unit = {
    ScreenStateCard(
        title = "ما نوع الأفلام أو المسلسلات التي تبحث عنها؟",
        subtitle = "اكتب نوعاً مثل رومانسي، أكشن، دراما، تركي، تاريخي، عائلي، حزين، أو كوميدي.",
    )
  }

  /**
   * Asks for the user's mood and states that suggestions are entertainment content only.
   */
  val moodGuidePromptCard: @Composable LazyItemScope.() -> Unit = {
    ScreenStateCard(
        title = "ما هو مزاجك اليوم؟",
        subtitle = "اكتب حالتك بشكل بسيط مثل مرهق، متوتر، وحيد، أو أريد شيئاً خفيفاً. المساعد يقترح محتوى ترفيهي فقط.",
    )
  }

  val heroItem: @Composable LazyItemScope.() -> Unit = {
    AiHeroPanel()
  }

  /**
   * Its tint follows the theme's primary color. A null contentDescription makes the icon
   * decorative for accessibility services.
   */
  val resultPlayIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.PlayArrow, contentDescription = null, modifier = Modifier.padding(10.dp), tint = MaterialTheme.colorScheme.primary)
  }

  val startSearchLabel: @Composable RowScope.() -> Unit = {
    Text("ابدأ البحث")
  }

  val retrySearchLabel: @Composable RowScope.() -> Unit = {
    Text("ابدأ البحث")
  }

  val changeMoodLabel: @Composable RowScope.() -> Unit = {
    Text("تغيير المزاج")
  }

  val queryFieldLabel: @Composable () -> Unit = {
    Text("اكتب مزاجك أو ما تريد مشاهدته")
  }

  val queryFieldPlaceholder: @Composable () -> Unit = {
    Text("فيلم، مسلسل، حلقة، ممثل، أو وصف مثل: أريد مسلسل تركي رومانسي")
  }

  val queryFieldIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Search, contentDescription = null)
  }

  /**
   * The copy says the request is classified first and then searched only within published app
   * content.
   */
  val loadingCard: @Composable LazyItemScope.() -> Unit = {
    ScreenStateCard(
        title = "جارٍ تحليل طلبك",
        subtitle = "نحدد نوع الطلب ثم نبحث فقط داخل المحتوى المنشور في التطبيق.",
    )
  }

  val suggestFromContentLabel: @Composable RowScope.() -> Unit = {
    Text("اقترح من محتوى التطبيق")
  }

  val contentKindOrSectionLabel: @Composable () -> Unit = {
    Text("اكتب نوع المحتوى أو القسم")
  }

  val showSuggestionsLabel: @Composable RowScope.() -> Unit = {
    Text("اعرض الاقتراحات")
  }

  val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
  }

  /**
   * Fills the full width with a three-stop linear gradient and pads the content by 20dp. All text
   * below is drawn in white over this gradient.
   */
  val heroContent: @Composable ColumnScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().background(brush = Brush.linearGradient(colors = listOf(Color(0xFF111827L), Color(0xFF26324AL), Color(0xFF614A22L)))).padding(20.dp)) {
      Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // A circular badge of white at 12% alpha sits behind the icon.
        Surface(shape = CircleShape, color = Color.White.copy(alpha = 0.12f)) {
          // heroIcon is read when this lambda runs during composition, not while the object is
          // built. So heroIcon is already initialized, even though it is declared further down.
          heroIcon()
        }
        Text("ابحث بذكاء عن فيلمك أو مسلسلك", color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
        // The 82% alpha dims this description relative to the full-white headline.
        Text("المساعد لا يفتح دردشة عامة ولا يخرج خارج مكتبة التطبيق. كل نتيجة هنا مرتبطة بمحتوى منشور وقابل للفتح.", color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodyMedium)
      }
    }
  }

  /**
   * A fixed tint keeps this icon the same under any theme, unlike resultPlayIcon, which uses the
   * primary color.
   */
  val heroIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.AutoAwesome, contentDescription = null, modifier = Modifier.padding(12.dp), tint = Color(0xFFE2B46AL))
  }
}
